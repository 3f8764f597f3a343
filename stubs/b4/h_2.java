// Stand-in for a lock holder of an unidentified library (R8 name b4.h_2): a = the lock, b() and f() mark use.
package b4;

public class h_2 {
    public final Object a = new Object();
    public int uses;
    public int prepared;

    public void b() {
        uses++;
    }

    public void f() {
        prepared++;
    }
}
