// Stand-in for CameraX's CameraXExecutors.directExecutor (invented name support.SpriteSupport).
package support;

public class SpriteSupport {
    public static java.util.concurrent.Executor executor() {
        return Runnable::run;
    }
}
