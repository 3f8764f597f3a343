// Stand-in for Media3 RTSP session-info listener (R8 name e4.r): e(message, cause) reports a session error.
package e4;

public interface r {
    void e(String message, Throwable cause);
}
