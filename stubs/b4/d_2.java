// Stand-in for a locked runner of an unidentified library (R8 name b4.d_2): c is prepared, then the task runs under the lock of b.
package b4;

public class d_2 {
    public final h_2 c = new h_2();
    public final h_2 b = new h_2();
}
