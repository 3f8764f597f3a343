// Stand-in for CameraX's ProcessCameraProvider: the fields its shutdown resets.
package camera;

import async.PendingResult;

import java.util.HashMap;
import java.util.HashSet;

public class Challenge {
    public final Object lock = new Object();
    public Object runtime;
    public Object pending;
    public PendingResult shutdown;
    public Object cameras = new HashMap();
    public Object owners = new HashSet();

    public void reset(Object context, Object runtime) {
        this.runtime = runtime;
    }
}
