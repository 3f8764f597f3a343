// Stand-in for a library's lock-guarded set of waiters (invented name app.jobs.TaskGroup).
package app.jobs;

public class TaskGroup {
    public final Object lock = new Object();
    public final java.util.Set waiters = new java.util.LinkedHashSet();
}
