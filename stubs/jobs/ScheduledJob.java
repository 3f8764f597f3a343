// Stand-in for a scheduled library job.
package jobs;

public interface ScheduledJob {
    void execute();
}
