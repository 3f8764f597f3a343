// Stand-in for Media3 RTSP keep-alive sender (R8 name e4.n_2): posted every interval while u is set.
package e4;

public class n_2 implements Runnable {
    public final o_2 client;
    public final long interval;
    public final android.os.Handler s = new android.os.Handler(android.os.Looper.getMainLooper());
    public boolean u;

    public n_2(o_2 client, long interval) {
        this.client = client;
        this.interval = interval;
    }

    @Override
    public void run() {
        if (u) {
            s.postDelayed(this, interval);
        }
    }
}
