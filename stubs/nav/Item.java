// Stand-in for androidx navigation's entry (invented name nav.Item).
package nav;

public class Item {
}
