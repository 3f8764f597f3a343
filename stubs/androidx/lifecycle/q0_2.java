// Stand-in for a merged library lambda class (R8 name androidx.lifecycle.q0_2) used by the webview plugin's pigeon enums as their companion holders (kinds 26 and 27); only the kind is kept.
package androidx.lifecycle;

public final class q0_2 {
    public final int kind;

    public q0_2(int kind) {
        this.kind = kind;
    }
}
