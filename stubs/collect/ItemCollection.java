// Stand-in for Media3's media-period queue holder (invented name collect.ItemCollection).
package collect;

public class ItemCollection {
    public ItemList items() {
        return new ItemList();
    }
}
