// Stand-in for CameraX VideoCapture's stream-update callback (a flag shared with its cancellation task).
package stream;

import camera.Environments;

import flow.FlowCollector;

import java.util.concurrent.atomic.AtomicBoolean;

public class PendingTask {
    public final AtomicBoolean done;
    public final FlowCollector completer;
    public final Environments owner;

    public PendingTask(AtomicBoolean done, FlowCollector completer, Environments owner) {
        this.done = done;
        this.completer = completer;
        this.owner = owner;
    }
}
