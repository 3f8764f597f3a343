// Stand-in for Play services' ConnectionResult (R8 name m7.a_2), made from its status code.
package m7;

public class a_2 {
    public final int code;

    public a_2(int code) {
        this.code = code;
    }
}
