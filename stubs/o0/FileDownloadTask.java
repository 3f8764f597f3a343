// Stand-in for an unidentified library task (o0.FileDownloadTask) that a task provider hands out.
package o0;

public class FileDownloadTask {
}
