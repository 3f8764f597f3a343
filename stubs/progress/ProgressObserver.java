// Stand-in for a library progress observer.
package progress;

public class ProgressObserver {
    public boolean needsRefresh;
}
