// Stand-in for androidx navigation's entry table (invented name nav.Table).
package nav;

public class Table {
    public Entries entries;

    public static class Entries {
        public java.util.Map byId;
    }
}
