// Stand-in for Media3 CeaUtil (R8 name q4.b_2): counts the SEI bytes handed to the outputs.
package q4;

public final class b_2 {
    public static long consumed;

    private b_2() {}

    public static void f(long presentationTimeUs, o3.s_2 seiBuffer, Object[] outputs) {
        consumed += seiBuffer.a();
    }

    public static void g(long presentationTimeUs, o3.s_2 seiBuffer, Object[] outputs) {
        consumed += seiBuffer.a();
    }
}
