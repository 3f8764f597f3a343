// Stand-in for a CameraX surface output consumer (R8 name i0.o1_2).
package i0;

public interface o1_2 {
    void a(e2_2 output);
}
