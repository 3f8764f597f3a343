// Stand-in for CameraX's CameraInternal as its repository releases it.
package camera;

import pending.PendingFuture;

public interface Releasable {
    PendingFuture release();
}
