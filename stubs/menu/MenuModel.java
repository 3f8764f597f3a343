// Stand-in for appcompat's MenuBuilder (a Menu).
package menu;

import android.view.Menu;

public abstract class MenuModel implements Menu {
}
