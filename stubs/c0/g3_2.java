// Stand-in for the CameraX camera-pipe open result (R8 name c0.g3_2): a = the opened camera, or null.
package c0;

import kotlinx.coroutines.flow.Flow;

public class g3_2 {
    public final Camera a;

    public g3_2(Camera camera) {
        this.a = camera;
    }

    /** The opened camera: u = its states. */
    public static class Camera {
        public final Flow<d2_2> u;

        public Camera(Flow<d2_2> states) {
            this.u = states;
        }
    }
}
