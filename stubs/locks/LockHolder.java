// Stand-in for a CameraX camera-pipe holder of a coroutine Mutex (invented package locks): mutex serialises the blocks run under it.
package locks;

import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

public class LockHolder {
    public final Mutex mutex = MutexKt.Mutex(false);
}
