// Stand-in for a Play services class (invented name tracking.ActiveRunTracker) whose static field the FIDO callback stub reads only to have the class initialised.
package tracking;

public final class ActiveRunTracker {
    public static int activeCount;

    private ActiveRunTracker() {}
}
