// Stand-in for a CameraX device quirk table (invented name app.formats.FormatTable): a name and the table, built on first use.
package app.formats;

import java.util.LinkedHashMap;

public final class FormatTable {
    public static final String name = "FormatTable";
    public static final kotlin.Lazy table = kotlin.LazyKt.lazy(() -> new LinkedHashMap());

    private FormatTable() {
    }
}
