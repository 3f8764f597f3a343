// Stand-in for a CameraX quirk table entry (invented name app.formats.FormatEntry): by format, then by camera id, the sizes the entry lists.
package app.formats;

import java.util.LinkedHashMap;
import java.util.Map;

public class FormatEntry {
    public final Map byFormat = new LinkedHashMap();
}
