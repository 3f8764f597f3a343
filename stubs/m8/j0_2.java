// Stand-in for Guava ImmutableList (R8 name m8.j0_2): an unmodifiable list; o(c) copies, t is the empty-list marker.
package m8;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class j0_2 extends AbstractList {
    public static final h0_2 t = new h0_2();
    final List items;

    j0_2(Collection items) {
        this.items = new ArrayList(items);
    }

    public static j0_2 o(Collection items) {
        return new a1_2(items);
    }

    @Override
    public Object get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
