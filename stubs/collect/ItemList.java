// Stand-in for Guava's list of Media3 period ids (invented name collect.ItemList).
package collect;

public class ItemList {
    public boolean isEmpty() {
        return true;
    }

    public Object get(int index) {
        throw new IndexOutOfBoundsException();
    }
}
