// Stand-in for Media3 RtspUdpUnsupportedTransportException (R8 name e4.w_2).
package e4;

public class w_2 extends Exception {
    public w_2(String message) {
        super(message);
    }
}
