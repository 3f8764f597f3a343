// Stand-in for a CameraX capture-event source (R8 name c0.x3_2): e = the event pipe its events go into.
package c0;

public class x3_2 {
    public b4.m_2 e = new b4.m_2();
}
