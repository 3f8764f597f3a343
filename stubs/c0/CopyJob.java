// Stand-in for an unidentified library item (c0.CopyJob) with a name.
package c0;

public class CopyJob implements b0.SharedItem {
    public String name;
}
