// Stand-in for an unidentified library's export runner (invented package exporting): runExport(task, name) runs one export.
package exporting;

public class ExportHandler {
    public void runExport(ExportTask task, String name) {
    }
}
