// Stand-in for an unidentified library provider (v.TaskProvider): get() gives the task.
package v;

public class TaskProvider {
    public o0.FileDownloadTask get() {
        return new o0.FileDownloadTask();
    }
}
