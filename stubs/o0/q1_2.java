// Stand-in for a CameraX state observer (R8 name o0.q1_2): a(value) receives a new value.
package o0;

public interface q1_2 {
    void a(h1.c_2 value);
}
