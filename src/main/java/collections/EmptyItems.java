package collections;

import java.util.Collections;
import java.util.List;

/** No block lists at all: the filter policy before the first configure. */
public final class EmptyItems {
    public static final List INSTANCE = Collections.emptyList();

    private EmptyItems() {
    }
}
