package app.runtime;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ellarix.familyai.sprite.SpriteCallService;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.util.Map;

/** Starts SpriteCallService in the foreground for a call and reports what was asked for. */
public final class CallServiceStarter {
    private CallServiceStarter() {}

    public static Map<String, Object> start(Context context, boolean camera) {
        boolean wasRunning = SpriteCallService.running;
        Intent intent = new Intent(context, SpriteCallService.class).putExtra("camera", camera);
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        SpriteCallService.running = true;
        return MapsKt.mapOf(
            new Pair<>("running", true),
            new Pair<>("alreadyRunning", wasRunning),
            new Pair<>("camera", camera)
        );
    }
}
