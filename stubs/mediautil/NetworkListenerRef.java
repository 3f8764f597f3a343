// Stand-in for Media3 NetworkTypeObserver listener entry: a weak listener and its observer.
package mediautil;

import java.lang.ref.WeakReference;

public class NetworkListenerRef {
    public final WeakReference<Object> listenerRef;
    public final NetworkObserver observer;

    public NetworkListenerRef(Object listener, NetworkObserver observer) {
        this.listenerRef = new WeakReference<>(listener);
        this.observer = observer;
    }

    /** Media3 NetworkTypeObserver. */
    public static class NetworkObserver {
        public int networkType;

        public int getNetworkType() {
            return networkType;
        }
    }
}
