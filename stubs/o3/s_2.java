// Stand-in for Media3 ParsableByteArray (R8 name o3.s_2): bytes with a read position and limit.
package o3;

public class s_2 {
    public byte[] a;
    public int b;
    public int c;

    public s_2(byte[] data) {
        this.a = data;
        this.c = data.length;
    }

    /** bytesLeft: the bytes between the position and the limit. */
    public int a() {
        return c - b;
    }
}
