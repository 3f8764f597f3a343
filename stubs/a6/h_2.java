// Stand-in for a merged Media3 comparator class (R8 name a6.h_2): kind 17 orders WebVTT cue infos by start time.
package a6;

import java.util.Comparator;

public class h_2 implements Comparator {
    public final int kind;

    public h_2(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        return Long.compare(((w5.c_2) first).b, ((w5.c_2) second).b);
    }
}
