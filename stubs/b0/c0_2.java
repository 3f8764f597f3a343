// Stand-in for the CameraPipe factory (R8 name b0.c0_2): a(config) makes a camera pipe.
package b0;

public class c0_2 {
    public static b0_2 a(y_2 config) {
        return new b0_2();
    }
}
