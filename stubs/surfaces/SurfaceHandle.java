// Stand-in for a Flutter surface producer handle.
package surfaces;

public interface SurfaceHandle {
    void close();
}
