// Stand-in for appcompat's CascadingMenuPopup.CascadingMenuInfo: the menu a popup shows.
package menu;

public class PopupInfo {
    public MenuModel menu;
}
