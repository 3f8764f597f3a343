// Stand-in for CameraX SurfaceConfig defaults (R8 name o0.n2_2): e = the default option.
package o0;

public class n2_2 {
    public static final i2_2 e = new i2_2(0L);
}
