// Stand-in for a CameraX audio-stream lambda (R8 name i1.k_2): kind 3 closes the stream.
package i1;

public class k_2 implements Runnable {
    public final m_2 stream;
    public final int kind;

    public k_2(m_2 stream, int kind) {
        this.stream = stream;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            stream.closed = true;
        }
    }
}
