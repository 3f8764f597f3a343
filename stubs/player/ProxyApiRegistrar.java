// Stand-in for webview_flutter_android's ProxyApiRegistrar (the members the code calls).
package player;

public class ProxyApiRegistrar {
    public maps.ThermalStatusListenerAdapter<Object, surfaces.SurfaceEntry> entries;
}
