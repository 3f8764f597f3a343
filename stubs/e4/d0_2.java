// Stand-in for Media3 RTSP session header (R8 name e4.d0_2): t = session id, s = timeout in ms.
package e4;

public class d0_2 {
    public final Object t;
    public final long s;

    public d0_2(String sessionId, long timeoutMs) {
        this.t = sessionId;
        this.s = timeoutMs;
    }
}
