// Stand-in for a library descriptor of an open stream (flags, path and names).
package options;

public class ClientInfo {
    public final boolean enabled;
    public final String path;
    public final String stream;
    public final boolean closed;
    public final Object extra1;
    public final Object extra2;
    public final boolean shared;

    public ClientInfo(boolean enabled, String path, String stream, boolean closed, Object extra1, Object extra2, boolean shared) {
        this.enabled = enabled;
        this.path = path;
        this.stream = stream;
        this.closed = closed;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.shared = shared;
    }
}
