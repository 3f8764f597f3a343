// Stand-in for a renderer snapshot request.
package snapshot;

public interface SnapshotRequest {
    void fail(Exception e);
}
