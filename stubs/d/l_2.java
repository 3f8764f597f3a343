// Stand-in for androidx.activity ComponentActivity internals (R8 name d.l_2): s = its lifecycle; l(...) is the observer body that ends the task when the activity is destroyed.
package d;

import java.util.ArrayList;
import java.util.List;

public class l_2 {
    public final Lifecycle s = new Lifecycle();

    public static void l(t_2 task, l_2 activity, Object owner, Object event) {
        if ("ON_DESTROY".equals(String.valueOf(event))) {
            task.cancelled = true;
        }
    }

    public static class Lifecycle {
        public final List<androidx.lifecycle.t_2> observers = new ArrayList<>();

        public void a(androidx.lifecycle.t_2 observer) {
            observers.add(observer);
        }

    }
}
