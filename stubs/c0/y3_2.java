// Stand-in for a CameraX wrapped capture event (R8 name c0.y3_2): a = the event it wraps.
package c0;

public class y3_2 {
    public final c_2 a;

    public y3_2(c_2 event) {
        this.a = event;
    }
}
