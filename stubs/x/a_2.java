// Stand-in for CameraX CameraFactoryAdapter (R8 name x.a_2): the component holder it was built from.
package x;

public class a_2 {
    public final b4.m_2 a;

    public a_2(b4.m_2 components) {
        this.a = components;
    }
}
