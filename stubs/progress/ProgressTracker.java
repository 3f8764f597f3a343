// Stand-in for a library progress tracker.
package progress;

public class ProgressTracker {
    public long accumulatedMs;
    public Owner owner;

    public static class Owner {
        public Object observer;
    }
}
