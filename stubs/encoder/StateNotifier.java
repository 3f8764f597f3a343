// Stand-in for CameraX's merged observer-notify runnable (invented name encoder.StateNotifier).
package encoder;

public class StateNotifier implements Runnable {
    public final core.ListenerRegistration listener;
    public final observable.StateValue state;

    public StateNotifier(core.ListenerRegistration listener, observable.StateValue state) {
        this.listener = listener;
        this.state = state;
    }

    @Override
    public void run() {
    }
}
