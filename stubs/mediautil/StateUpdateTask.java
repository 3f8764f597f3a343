// Stand-in for Media3 merged runnable that hands a state's new value to its listeners.
package mediautil;

import state.ListenerState;

public final class StateUpdateTask implements Runnable {
    public final ListenerState state;
    public final Object value;
    public final int kind;

    public StateUpdateTask(ListenerState state, Object value, int kind) {
        this.state = state;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        state.delivered = value;
    }
}
