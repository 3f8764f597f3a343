// Stand-in for a CameraX app component (R8 name o0.e_2): a = the camera executor.
package o0;

import java.util.concurrent.Executor;

public class e_2 {
    public Executor a = java.util.concurrent.Executors.newSingleThreadExecutor();
}
