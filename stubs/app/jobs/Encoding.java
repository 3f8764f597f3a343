// Stand-in for a library's lock-guarded set of running tasks (invented name app.jobs.Encoding).
package app.jobs;

public class Encoding {
    public final Object lock = new Object();
    public final java.util.Set tasks = new java.util.LinkedHashSet();
}
