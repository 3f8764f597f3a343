// Stand-in for Media3 TimestampAdjuster (R8 name o3.d0_2): a = first sample time, b = offset, c = last unadjusted time, d() = first sample time.
package o3;

public class d0_2 {
    public long a = -9223372036854775807L;
    public long b = -9223372036854775807L;
    public long c = -9223372036854775807L;

    public synchronized long d() {
        return a;
    }
}
