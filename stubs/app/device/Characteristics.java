// Stand-in for CameraX's camera characteristics compat (invented name app.device.Characteristics): the output formats a camera offers and, per format, its output sizes.
package app.device;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Characteristics {
    public final Map<Integer, List> sizesByFormat = new LinkedHashMap<>();

    public Set formats() {
        return new LinkedHashSet<>(sizesByFormat.keySet());
    }

    public List listFor(int format) {
        return sizesByFormat.get(format);
    }
}
