package callbacks;

import com.ellarix.familyai.MainActivity;

import io.flutter.plugin.common.MethodChannel;

/**
 * The reply to an invite link (kind 3) or a notification open (kind 4) pushed to Dart: once Dart
 * has taken it, the activity's pending copy is dropped, unless a newer one replaced it meanwhile.
 * An error or a missing handler leaves it pending for takeInitialLink / takeNotificationOpen.
 */
public final class ResultCallback implements MethodChannel.Result {
    public final MainActivity activity;
    public final Object value;
    public final int kind;
    public boolean answered;

    public ResultCallback(MainActivity activity, Object value, int kind, boolean answered) {
        this.activity = activity;
        this.value = value;
        this.kind = kind;
        this.answered = answered;
    }

    @Override
    public void success(Object result) {
        if (answered) return;
        answered = true;
        if (kind == 3) {
            if (value.equals(activity.pendingInviteLink)) activity.pendingInviteLink = null;
        } else if (value.equals(activity.pendingNotificationOpen)) {
            activity.pendingNotificationOpen = null;
        }
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
    }

    @Override
    public void notImplemented() {
    }
}
