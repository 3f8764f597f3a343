// Stand-in for CameraX SurfaceCombination (R8 name o0.j2_2): a(config) adds one surface config.
package o0;

import java.util.ArrayList;
import java.util.List;

public class j2_2 {
    public final List configs = new ArrayList();

    public boolean a(Object config) {
        return configs.add(config);
    }
}
