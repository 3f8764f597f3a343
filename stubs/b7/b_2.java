// Stand-in for a result callback of an unidentified plugin (R8 name b7.b_2): c holds the next callback; c(result) records the result.
package b7;

public class b_2 {
    public Object c;
    public Object result;

    public void c(Object result) {
        this.result = result;
    }
}
