// Stand-in for CameraX's merged encoder-callback runnable (invented name encoder.ListenerTask).
package encoder;

public class ListenerTask implements Runnable {
    public final EncoderListener listener;
    public final int kind;

    public ListenerTask(EncoderListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
