// Stand-in for an outlined helper (R8 name g9.g0_2): n adds a combination and starts the next one; i(n, prefix) joins a prefix and a number.
package g9;

import java.util.List;

public class g0_2 {
    public static o0.j2_2 n(List list, o0.j2_2 combination) {
        list.add(combination);
        return new o0.j2_2();
    }

    public static String i(long number, String prefix) {
        return prefix + number;
    }
}
