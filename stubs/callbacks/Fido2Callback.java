// Stand-in for Play services' FIDO2 result callback (invented name callbacks.Fido2Callback): receives the status and the pending intent of a FIDO2 call.
package callbacks;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Status;

public interface Fido2Callback {
    void onResult(Status status, PendingIntent pendingIntent);
}
