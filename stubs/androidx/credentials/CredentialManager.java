// Stand-in for androidx.credentials' CredentialManager on a device without Google sign-in: no provider holds a credential, so every request ends in NoCredentialException, on the executor.
package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import java.util.concurrent.Executor;

public final class CredentialManager {
    private final Context context;

    private CredentialManager(Context context) {
        this.context = context;
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager(context);
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor,
                                   CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        if (cancellationSignal != null && cancellationSignal.isCanceled()) return;
        executor.execute(() -> callback.onError(new NoCredentialException("No credentials available")));
    }
}
