// Stand-in for androidx.core's AutoScrollHelper (R8 name k2.d_2): u the target list, s the scroller, I the list it scrolls, G running, E needs reset, F needs cancel, e() can scroll.
package k2;

public class d_2 {
    public m.x0_2 u;
    public a_2 s = new a_2();
    public android.widget.ListView I;
    public boolean G;
    public boolean E;
    public boolean F;

    public boolean e() {
        return false;
    }
}
