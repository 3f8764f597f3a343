// Stand-in for Media3 SEI message consumer (R8 name p3.v_2).
package p3;

public interface v_2 {
    void b(long presentationTimeUs, o3.s_2 seiBuffer);
}
