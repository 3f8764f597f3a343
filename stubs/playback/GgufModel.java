// Stand-in for Media3 PlayerMessage.
package playback;

public class GgufModel {
    public final MessageTarget target;
    public final int type;
    public final Object payload;
    public boolean processed;

    public GgufModel(MessageTarget target, int type, Object payload) {
        this.target = target;
        this.type = type;
        this.payload = payload;
    }

    public synchronized void markAsProcessed(boolean delivered) {
        processed = true;
        notifyAll();
    }

    /** Media3 PlayerMessage.Target. */
    public interface MessageTarget {
        void handleMessage(int type, Object payload) throws PlaybackFailure;
    }
}
