// Stand-in for androidx.core.app.NotificationCompat: only NotificationCompat.Action, read from a posted platform Notification.Action, with the getters the app calls.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.os.Build;

public final class NotificationCompat {
    private NotificationCompat() {}

    public static final class Action {
        private final PendingIntent actionIntent;
        private final CharSequence title;
        private final RemoteInput[] remoteInputs;
        private final int semanticAction;

        public Action(PendingIntent actionIntent, CharSequence title, RemoteInput[] remoteInputs, int semanticAction) {
            this.actionIntent = actionIntent;
            this.title = title;
            this.remoteInputs = remoteInputs;
            this.semanticAction = semanticAction;
        }

        public PendingIntent getActionIntent() { return actionIntent; }

        public RemoteInput[] getRemoteInputs() { return remoteInputs; }

        public int getSemanticAction() { return semanticAction; }

        public static final class Builder {
            private Builder() {}

            public static Builder fromAndroidAction(Notification.Action action) {
                Builder builder = new Builder();
                builder.action = action;
                return builder;
            }

            private Notification.Action action;

            public Action build() {
                android.app.RemoteInput[] platform = action.getRemoteInputs();
                RemoteInput[] inputs = null;
                if (platform != null) {
                    inputs = new RemoteInput[platform.length];
                    for (int i = 0; i < platform.length; i++) {
                        inputs[i] = RemoteInput.fromPlatform(platform[i]);
                    }
                }
                int semantic = Build.VERSION.SDK_INT >= 28 ? action.getSemanticAction() : 0;
                return new Action(action.actionIntent, action.title, inputs, semantic);
            }
        }
    }
}
