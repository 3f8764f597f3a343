// Stand-in for CameraX's codec table (R8 name l1.e_2): a = bit depth to MIME type to profiles.
package l1;

import java.util.Map;

public class e_2 {
    public final Map a;

    public e_2(Map table) {
        this.a = table;
    }
}
