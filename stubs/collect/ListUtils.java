// Stand-in for Guava's Iterables.getLast on a list.
package collect;

import java.util.List;

public final class ListUtils {
    private ListUtils() {}

    public static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
