// Stand-in for Media3 ExoPlayerImpl (R8 name s3.c0_2): its analytics collector.
package s3;

public class c0_2 {
    public final t3.e_2 t = new t3.e_2();

    /** c() the current media item index, q() the playback state, p() whether it plays when ready. */
    public int c() {
        return 0;
    }

    public int q() {
        return 1;
    }

    public boolean p() {
        return false;
    }
}
