// Stand-in for CameraX SurfaceConfig factory (R8 name l4.b_2): C(type, size, option) makes one config.
package l4;

public class b_2 {
    public static kotlin.Triple C(o0.m2_2 type, o0.k2_2 size, o0.i2_2 option) {
        return new kotlin.Triple(type, size, option);
    }
}
