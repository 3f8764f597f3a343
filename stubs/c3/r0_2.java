// Stand-in for androidx.fragment's FragmentManager internals (R8 name c3.r0_2): A(allowStateLoss) runs the pending transactions.
package c3;

public class r0_2 extends androidx.fragment.app.FragmentManager {
    public boolean A(boolean allowStateLoss) {
        return false;
    }
}
