// Stand-in for Media3 RTSP user info (R8 name e4.c0_2): username and password from a URI.
package e4;

public class c0_2 {
    public final String username;
    public final String password;

    public c0_2(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
