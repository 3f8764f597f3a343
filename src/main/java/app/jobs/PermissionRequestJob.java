package app.jobs;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.runtime.PermissionStatusCallback;
import app.runtime.ResultPoster;
import app.runtime.SettingsLauncher;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * Asks the user for a group of permissions from the activity on screen (on the main thread); the
 * answer goes to PermissionStatusCallback, which unregisters the one-off launcher and replies.
 */
public final class PermissionRequestJob implements Function0 {
    public final ComponentActivity host;
    public final String[] permissions;
    public final ResultPoster poster;
    public final Context context;
    public final int kind;

    public PermissionRequestJob(ComponentActivity host, String[] permissions, ResultPoster poster, Context context, int kind) {
        this.host = host;
        this.permissions = permissions;
        this.poster = poster;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        Ref.ObjectRef holder = new Ref.ObjectRef();
        String key = "sprite_phone_grant_" + SettingsLauncher.requestCounter.incrementAndGet();
        ActivityResultLauncher launcher = host.getActivityResultRegistry().register(key,
                new ActivityResultContracts.RequestMultiplePermissions(),
                new PermissionStatusCallback(holder, permissions, poster, context, host));
        holder.element = launcher;
        launcher.launch(permissions);
        return Unit.INSTANCE;
    }
}
