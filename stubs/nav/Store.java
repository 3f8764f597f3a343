// Stand-in for androidx navigation's state store (invented name nav.Store).
package nav;

public class Store {
    public Engine engine;
    public String currentName;
}
