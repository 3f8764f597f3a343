// Stand-in for an unidentified library owner (app.mls.InstanceManager) read by app.mls.InvokeContinuation: the source it is ordered by.
package app.mls;

public class InstanceManager {
    public y.ClientSource comparator;
}
