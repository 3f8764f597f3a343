// Stand-in for Media3 TrackOutput (R8 name q4.i0_2): b = format, f = sample data, e = sample metadata.
package q4;

public interface i0_2 {
    void b(l3.p_2 format);

    void f(int length, o3.s_2 data);

    void e(long timeUs, int flags, int size, int offset, Object cryptoData);
}
