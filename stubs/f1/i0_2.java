// Stand-in for CameraX Recorder internals (R8 name f1.i0_2): f0 = the latest audio amplitude.
package f1;

public class i0_2 {
    public double f0;
    /** The in-progress recording's surface request, its session and whether it is muted (kind 1 of WebViewCallTask). */
    public i0.e2_2 z;
    public o0.q2_2 A;
    public boolean k0;

    public void j(i0.e2_2 request, o0.q2_2 session, boolean restart) {
        this.z = request;
        this.A = session;
    }
}
