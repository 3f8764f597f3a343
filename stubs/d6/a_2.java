// Stand-in for a CameraX capture config (R8 name d6.a_2): h = its recorder.
package d6;

public class a_2 {
    public Object h;
}
