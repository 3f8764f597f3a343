// Stand-in for CameraX's observer wrapper (invented name core.ObserverEntry).
package core;

public class ObserverEntry {
    public Observer observer;

    public interface Observer {
        void onError(Throwable error);

        void onResults(java.util.List results);
    }
}
