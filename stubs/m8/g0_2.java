// Stand-in for Guava ImmutableList.Builder (R8 name m8.g0_2): b adds, f builds.
package m8;

import java.util.ArrayList;

public class g0_2 {
    private final ArrayList items;

    public g0_2(int expectedSize) {
        this.items = new ArrayList(expectedSize);
    }

    public g0_2 b(Object item) {
        items.add(item);
        return this;
    }

    public a1_2 f() {
        return new a1_2(items);
    }
}
