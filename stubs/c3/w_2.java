// Stand-in for androidx.fragment's Fragment internals (R8 name c3.w_2): a0 its view, n() its host context.
package c3;

public class w_2 extends androidx.fragment.app.Fragment {
    public android.view.View a0;

    public android.content.Context n() {
        return null;
    }
}
