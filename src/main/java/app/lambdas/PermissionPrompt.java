package app.lambdas;

import android.content.SharedPreferences;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.permissions.MicPermission;
import app.runtime.MicPermissionState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Kind 5 asks Android for RECORD_AUDIO on the host activity (run on the main thread), records in
 * the prefs that the user was asked, and reports the resulting state to the callback.
 */
public final class PermissionPrompt implements Runnable {
    public final SharedPreferences prefs;
    public final ComponentActivity host;
    public final Function1<? super MicPermissionState, Unit> callback;
    public final int kind;

    public PermissionPrompt(SharedPreferences prefs, ComponentActivity host,
            Function1<? super MicPermissionState, Unit> callback, int kind) {
        this.prefs = prefs;
        this.host = host;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        prefs.edit().putBoolean("mic_permission_asked", true).apply();
        ActivityResultLauncher<String>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = host.getActivityResultRegistry().register(
            "sprite_mic_permission",
            new ActivityResultContracts.RequestPermission(),
            granted -> {
                if (launcher[0] != null) launcher[0].unregister();
                MicPermissionState state;
                if (Boolean.TRUE.equals(granted)) {
                    state = MicPermissionState.GRANTED;
                } else if (MicPermission.shouldShowRationale(host)) {
                    state = MicPermissionState.DENIED;
                } else {
                    state = MicPermissionState.BLOCKED;
                }
                callback.invoke(state);
            });
        launcher[0].launch("android.permission.RECORD_AUDIO");
    }
}
