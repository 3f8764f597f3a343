// Stand-in for androidx.fragment's DialogFragment (R8 name c3.s_2): p0 its dismiss listener, x0 its dialog.
package c3;

public class s_2 extends androidx.fragment.app.Fragment {
    public android.content.DialogInterface.OnDismissListener p0;
    public android.app.Dialog x0;
}
