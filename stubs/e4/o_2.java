// Stand-in for Media3 RTSP RtspClient (R8 name e4.o_2): the fields its response handling reads and writes.
package e4;

import android.net.Uri;
import android.util.SparseArray;

public class o_2 {
    public final SparseArray x = new SparseArray();
    public d0.c_2 y;
    public r s;
    public int G = -1;
    public Uri z;
    public c0_2 B;
    public String C;
    public boolean I;
    public i_2 F;
    public n_2 E;
    public long D = 60000L;
    public long K;
    public j_2 t;
    public String u = "ExoPlayerLib";
    public l_2 A;
    public Throwable failure;

    /** Sends SETUP for the next track; the stand-in has no tracks left to set up. */
    public void b() {
    }

    /** Records the playback failure and reports it to the error listener. */
    public static void a(o_2 client, Throwable error) {
        client.failure = error;
        if (client.s != null) {
            client.s.e(error.getMessage(), error);
        }
    }
}
