// Stand-in for a CameraX completion callback (R8 name i0.a1_2).
package i0;

public interface a1_2 {
    void a();
}
