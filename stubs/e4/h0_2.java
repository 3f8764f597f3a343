// Stand-in for Media3 RTSP RTP-Info parsing (R8 name e4.h0_2): a(uri, header) gives one entry per track url.
package e4;

public final class h0_2 {
    private h0_2() {
    }

    public static m8.a1_2 a(android.net.Uri base, String rtpInfo) throws l3.h0_2 {
        m8.g0_2 out = new m8.g0_2(4);
        for (String part : rtpInfo.split(",")) {
            String trimmed = part.trim();
            if (!trimmed.startsWith("url=")) {
                throw l3.h0_2.b(rtpInfo, null);
            }
            out.b(trimmed);
        }
        return out.f();
    }
}
