// Stand-in for a Flutter texture/surface entry.
package surfaces;

public interface SurfaceEntry {
    void dispose();
}
