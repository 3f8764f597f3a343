// Stand-in for a Play services client (R8 name o7.o_2): h() signs out, d its logger.
package o7;

public class o_2 {
    public n7.c_2 d = new n7.c_2();

    public void h() {
    }
}
