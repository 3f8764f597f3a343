// Stand-in for an unidentified Argon2 library's memory block (R8 name ub.a_2): 1024 bytes as 128 longs; b() wipes it to zero when it goes back to the pool.
package ub;

import java.util.Arrays;

public class a_2 {
    public final long[] v = new long[128];

    public void b() {
        Arrays.fill(v, 0L);
    }
}
