// Stand-in for androidx.core's ContextCompat: the members the app calls, on the platform API.
package androidx.core.content;

import android.content.Context;

public final class ContextCompat {
    private ContextCompat() {}

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    /** flags: 2 exported, 4 not exported (the platform's RECEIVER_* values). */
    public static android.content.Intent registerReceiver(Context context, android.content.BroadcastReceiver receiver,
            android.content.IntentFilter filter, int flags) {
        return context.registerReceiver(receiver, filter, flags);
    }
}
