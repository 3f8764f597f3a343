// Stand-in for Media3 RTSP SessionDescriptionParser (R8 name e4.k0_2): a(sdp) keeps the lines.
package e4;

public final class k0_2 {
    private k0_2() {
    }

    public static Object a(String sdp) {
        return java.util.Arrays.asList(sdp.split("\\r?\\n"));
    }
}
