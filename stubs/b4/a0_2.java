// Stand-in for a CameraX codec table writer (R8 name b4.a0_2): m(types, profiles) puts each MIME type with the profile list into the table.
package b4;

import java.util.List;
import java.util.Map;

public class a0_2 {
    public final int a;
    public final Map b;
    public final int c;

    public a0_2(int depth, Map table, int flags) {
        this.a = depth;
        this.b = table;
        this.c = flags;
    }

    public void m(List types, List profiles) {
        for (Object type : types) {
            b.put(type, profiles);
        }
    }
}
