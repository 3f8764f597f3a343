// Stand-in for a Play services client connection (R8 name m4.m_2): d() disconnects.
package m4;

public class m_2 {
    public void d() {
    }
}
