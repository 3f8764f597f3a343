// Stand-in for a Play services holder (R8 name m4.d_2) that one constructor takes and ignores.
package m4;

public class d_2 {
    /** The client it holds. */
    public Object t;
}
