// Stand-in for an unidentified library holder (w.TaskHolder) of one task.
package w;

public class TaskHolder {
    public final o0.FileDownloadTask task;

    public TaskHolder(o0.FileDownloadTask task) {
        this.task = task;
    }
}
