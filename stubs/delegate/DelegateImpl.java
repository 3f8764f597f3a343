// Stand-in for appcompat's AppCompatDelegateImpl: its window and the action menu it closes.
package delegate;

import android.view.Window;

import menu.MenuModel;

public class DelegateImpl {
    public Window window;

    public void closeActionMenu(MenuModel menu) {
    }
}
