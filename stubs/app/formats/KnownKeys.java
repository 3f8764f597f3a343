// Stand-in for a CameraX table of known keys (invented name app.formats.KnownKeys).
package app.formats;

import java.util.LinkedHashMap;

public final class KnownKeys {
    public static final LinkedHashMap keys = new LinkedHashMap();

    private KnownKeys() {
    }
}
