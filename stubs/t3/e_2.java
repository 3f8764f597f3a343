// Stand-in for Media3 DefaultAnalyticsCollector (R8 name t3.e_2): its listener set.
package t3;

public class e_2 {
    public final Listeners x = new Listeners();

    public static class Listeners {
        public final java.util.List<Object> added = new java.util.ArrayList<>();

        public void a(Object listener) {
            added.add(listener);
        }
    }
}
