// Stand-in for an androidx.activity task bound to an activity (R8 name d.t_2).
package d;

public class t_2 {
    public boolean cancelled;
}
