// Stand-in for a merged Media3/CameraX listener (R8 name b0.x_2): u and t_3 hold its targets; R(event) and T() pass RTSP events on.
package b0;

import java.util.ArrayList;
import java.util.List;

public class x_2 {
    public final int kind;
    public Object u;
    public Object t_3;
    public final List<Object> events = new ArrayList<>();

    public x_2(int kind, Object u, Object t) {
        this.kind = kind;
        this.u = u;
        this.t_3 = t;
    }

    public void R(Object event) {
        events.add(event);
    }

    public void T() {
        events.add("options");
    }
}
