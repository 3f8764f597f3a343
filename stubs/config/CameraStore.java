// Stand-in for CameraX's CameraFactory as the provider's shutdown reaches it: its executor.
package config;

import java.util.concurrent.Executor;

public class CameraStore {
    public Executor executor;
}
