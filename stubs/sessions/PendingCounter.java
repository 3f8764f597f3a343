// Stand-in for Media3 pending operation counter.
package sessions;

public class PendingCounter {
    public int pendingCount;
}
