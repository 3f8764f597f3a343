// Stand-in for an unidentified library item (b0.SharedItem) that a pipeline is built for.
package b0;

public interface SharedItem {
}
