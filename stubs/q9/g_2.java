// Stand-in for a group value of an unidentified library (R8 name q9.g_2).
package q9;

public class g_2 {
    public Object t_3 = new y.i_2();
    public Object u;
}
