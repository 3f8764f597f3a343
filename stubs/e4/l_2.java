// Stand-in for Media3 RTSP message channel (R8 name e4.l_2): b(lines) sends a message.
package e4;

public interface l_2 {
    void b(java.util.List lines);
}
