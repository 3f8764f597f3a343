// Stand-in for CameraX's CameraRepository: cameras pending release, those releasing, and the deinit future.
package camera;

import flow.FlowCollector;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import pending.PendingFuture;

public class Repository {
    public final Object lock = new Object();
    public final Map pending = new HashMap();
    public final Set released = new HashSet();
    public PendingFuture releaser;
    public FlowCollector collector;
}
