// Stand-in for androidx.biometric's FingerprintDialogFragment (R8 name q.c0_2): q() its context, E0 its view model.
package q;

public class c0_2 extends androidx.fragment.app.Fragment {
    public final Model E0 = new Model();

    public android.content.Context q() {
        return null;
    }

    /** The dialog's view model: f(state) sets the fingerprint icon state, e(text) the help message. */
    public static class Model {
        public void f(int state) {
        }

        public void e(CharSequence message) {
        }
    }
}
