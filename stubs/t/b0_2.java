// Stand-in for a CameraX outlined helper (R8 name t.b0_2): i adds config, then one more of type/size/option.
package t;

public class b0_2 {
    public static void i(o0.j2_2 combination, Object config, o0.m2_2 type, o0.k2_2 size, o0.i2_2 option) {
        combination.a(config);
        combination.a(l4.b_2.C(type, size, option));
    }
}
