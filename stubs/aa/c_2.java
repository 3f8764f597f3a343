// Stand-in for a merged factory (R8 name aa.c_2): a = which product it stands for.
package aa;

public class c_2 {
    public final int a;

    public c_2(int kind) {
        this.a = kind;
    }
}
