// Stand-in for Media3 RTSP auth info (R8 name e4.i_2): t_3 = the auth scheme (1 basic, 2 digest).
package e4;

public class i_2 {
    public final int t_3;
    public final String realm;

    public i_2(int scheme, String realm) {
        this.t_3 = scheme;
        this.realm = realm;
    }
}
