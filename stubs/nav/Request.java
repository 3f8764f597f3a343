// Stand-in for androidx navigation's request (invented name nav.Request).
package nav;

public class Request {
    public Item getItem() {
        return null;
    }

    public int getId() {
        return 0;
    }
}
