// Stand-in for appcompat's CascadingMenuPopup: its handler and the popups it shows.
package menu;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class CascadingPopup {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList<PopupInfo> popups = new ArrayList<>();
}
