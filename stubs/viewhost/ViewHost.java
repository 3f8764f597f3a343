// Stand-in for a Flutter platform view host's surfaces.
package viewhost;

public class ViewHost {
    public maps.ThermalStatusListenerAdapter<Object, surfaces.SurfaceEntry> entries;
}
