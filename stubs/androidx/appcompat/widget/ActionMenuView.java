// Stand-in for appcompat's ActionMenuView: L its presenter.
package androidx.appcompat.widget;

public class ActionMenuView {
    public m.i_2 L;
}
