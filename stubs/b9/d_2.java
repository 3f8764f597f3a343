// Stand-in for an unidentified media session poller (R8 name b9.d_2): U its handler, P the player, x the last seen state, m() refresh.
package b9;

public class d_2 {
    public android.os.Handler U;
    public s3.c0_2 P;
    public int x;

    public void m() {
    }
}
