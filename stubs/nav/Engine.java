// Stand-in for androidx navigation's state engine (invented name nav.Engine).
package nav;

public class Engine {
    public Table table;
    public boolean dirty;

    public void refresh() {
    }
}
