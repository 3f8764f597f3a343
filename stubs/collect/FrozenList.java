// Stand-in for Guava's ImmutableList: a read-only list.
package collect;

import java.util.AbstractList;

public abstract class FrozenList extends AbstractList {
    public static final FrozenIterator EMPTY_ITERATOR = new FrozenIterator();

    public static FrozenList copyOf(ItemList items) {
        return null;
    }
}
