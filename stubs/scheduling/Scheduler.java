// Stand-in for a CameraX executor.
package scheduling;

import java.util.concurrent.Executor;

public interface Scheduler extends Executor {
}
