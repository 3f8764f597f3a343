// Stand-in for webview_flutter_android's JavaScriptChannel proxy API: runs the channel's work on the main thread.
package app.bridge;

import android.os.Handler;
import android.os.Looper;

public class Account {
    public final Handler dispatcher = new Handler(Looper.getMainLooper());
    /** The pigeon API registrar the channel answers through. */
    public ba.g0_2 a = new ba.g0_2();
    public RegistrarHolder holder;
}
