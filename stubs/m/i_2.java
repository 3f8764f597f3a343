// Stand-in for appcompat's ActionMenuPresenter (R8 name m.i_2): l() hides the overflow menu.
package m;

public class i_2 {
    public boolean l() {
        return false;
    }
}
