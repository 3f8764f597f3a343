/*
 * Bridges a sensitive-content channel to one view of a Flutter activity. The constructor registers
 * the instance as the channel's method handler, so incoming get and set requests reach the two
 * methods below. Each call looks the view up by viewId, gates on SDK level 35, and throws
 * IllegalArgumentException when the lookup returns null.
 */
package app.sensitivity;

import android.os.Build;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.systemchannels.SensitiveContentChannel;

public final class ViewSensitivity implements SensitiveContentChannel.SensitiveContentMethodHandler {
    public FlutterActivity activity;
    public final int viewId;
    public final SensitiveContentChannel channel;

    public ViewSensitivity(int viewId, FlutterActivity activity, SensitiveContentChannel hostApi) {
        this.activity = activity;
        this.viewId = viewId;
        this.channel = hostApi;
        // Registration happens during construction, so the handler is live once the constructor
        // returns.
        hostApi.setSensitiveContentMethodHandler(this);
    }

    /**
     * Returns the content sensitivity of the view with {@code viewId}.
     * Below Android 15 (API level 35) this is always 2 (not sensitive).
     */
    @Override
    public int getSensitivity() {
        if (Build.VERSION.SDK_INT < 35) return 2;
        // The view is looked up through the non-final activity field on every call, so whichever
        // activity the field holds at that moment is searched.
        var flutter = activity.findViewById(viewId);
        if (flutter != null) {
            return flutter.getContentSensitivity();
        } else throw new IllegalArgumentException("FlutterView with ID " + viewId + "not found");
    }

    @Override
    public void setSensitivity(int sensitivityIoxide) {
        if (Build.VERSION.SDK_INT < 35) {
            // Below API 35, setting is refused.
            throw new IllegalStateException("isSupported() should be called before attempting"
                + " to set content sensitivity as it is not supported on this device.");
        }
        var flutter = activity.findViewById(viewId);
        if (flutter != null) {
          // Only touch the view when the value actually changes.
          if (flutter.getContentSensitivity() == sensitivityIoxide) return;
          flutter.setContentSensitivity(sensitivityIoxide);
          // Invalidating after the change requests a redraw of the view.
          flutter.invalidate();
        } else throw new IllegalArgumentException("FlutterView with ID " + viewId + "not found");
    }
}
