// Stand-in for Guava RegularImmutableList (R8 name m8.a1_2): w is the empty list.
package m8;

import java.util.Collection;
import java.util.Collections;

public class a1_2 extends j0_2 {
    public static final a1_2 w = new a1_2(Collections.emptyList());

    public a1_2(Collection items) {
        super(items);
    }
}
