// Stand-in for CameraX camera-pipe-integration request helpers (R8 name y.w_2): F(requests) says whether a batch needs a repeating restart.
package y;

import java.util.List;

public final class w_2 {
    private w_2() {
    }

    public static boolean F(List requests) {
        return false;
    }
}
