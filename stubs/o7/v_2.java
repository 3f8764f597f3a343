// Stand-in for a Play services connection callback holder (R8 name o7.v_2): j receives the connection result.
package o7;

public class v_2 {
    public Receiver j = new Receiver();

    /** c(result) delivers a connection result. */
    public static class Receiver {
        public void c(m7.a_2 result) {
        }
    }
}
