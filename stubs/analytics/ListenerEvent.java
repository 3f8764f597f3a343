// Stand-in for Media3 ListenerSet event lambdas (event kind only).
package analytics;

public final class ListenerEvent {
    public final int kind;

    public ListenerEvent(int kind) {
        this.kind = kind;
    }
}
