// Stand-in for androidx navigation's back-stack controller (invented name nav.Controller).
package nav;

public class Controller {
    public Holder holder;

    public static class Holder {
        public Object value;
    }
}
