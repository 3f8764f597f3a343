// Stand-in for Media3 PlayerId (R8 name t3.j_2): its log session holder.
package t3;

public class j_2 {
    public final i_2 b = new i_2();
}
