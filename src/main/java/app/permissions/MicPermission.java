package app.permissions;

import android.app.Activity;

/** Whether Android would show its rationale for the microphone permission. */
public final class MicPermission {
    private MicPermission() {}

    public static boolean shouldShowRationale(Activity activity) {
        return activity.shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO");
    }
}
