// Stand-in for an atomic counter holder (R8 name fb.b_2): b updates its field a atomically.
package fb;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;

public class b_2 {
    public volatile long a;
    public static final AtomicLongFieldUpdater<b_2> b = AtomicLongFieldUpdater.newUpdater(b_2.class, "a");
}
