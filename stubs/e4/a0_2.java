// Stand-in for Media3 RTSP message sender (R8 name e4.a0_2): s = the socket output stream.
package e4;

public class a0_2 {
    public final java.io.OutputStream s;

    public a0_2(java.io.OutputStream out) {
        this.s = out;
    }
}
