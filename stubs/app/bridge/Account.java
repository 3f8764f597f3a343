// Stand-in for webview_flutter_android's JavaScriptChannel proxy API: runs the channel's work on the main thread.
package app.bridge;

import android.os.Handler;
import android.os.Looper;

public class Account {
    public final Handler dispatcher = new Handler(Looper.getMainLooper());
}
