// Stand-in for Play services' task-result helper (invented name delivery.ResultDelivery): hands a FIDO2 call's status and pending intent to its callback.
package delivery;

import android.app.PendingIntent;

import callbacks.Fido2Callback;

import com.google.android.gms.common.api.Status;

public final class ResultDelivery {
    private ResultDelivery() {}

    public static void deliver(Status status, PendingIntent pendingIntent, Fido2Callback callback) {
        callback.onResult(status, pendingIntent);
    }
}
