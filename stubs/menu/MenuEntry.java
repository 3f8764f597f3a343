// Stand-in for appcompat's MenuItemImpl.
package menu;

public class MenuEntry {
}
