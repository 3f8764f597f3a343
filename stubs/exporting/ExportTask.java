// Stand-in for an unidentified library's export job (invented package exporting).
package exporting;

public class ExportTask {
}
