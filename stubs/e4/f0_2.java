// Stand-in for Media3 RTSP request (R8 name e4.f0_2): b = method, c = headers.
package e4;

public class f0_2 {
    public final int b;
    public final p_2 c;
    public final android.net.Uri uri;

    public f0_2(int method, p_2 headers, android.net.Uri uri) {
        this.b = method;
        this.c = headers;
        this.uri = uri;
    }
}
