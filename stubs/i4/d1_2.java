// Stand-in for Media3 ExoPlayer playlist holder (R8 name i4.d1_2): E(period) releases a period.
package i4;

import java.util.ArrayList;
import java.util.List;

public class d1_2 {
    public final List<q4.b0_2> released = new ArrayList<>();

    public void E(q4.b0_2 period) {
        released.add(period);
    }
}
