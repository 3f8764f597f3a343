// Stand-in for Media3 session command queue owner.
package sessions;

public class CommandQueueOwner {
    public final Queue queue = new Queue();

    public static class Queue {
        public int flushes;

        public void flush() {
            flushes++;
        }
    }
}
