// Stand-in for CameraX session mode info (R8 name o0.e2_2): c() tells whether a custom mode config applies.
package o0;

public class e2_2 {
    public boolean custom;

    public boolean c() {
        return custom;
    }
}
