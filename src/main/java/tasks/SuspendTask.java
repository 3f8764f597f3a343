package tasks;

import android.app.Activity;

import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Kind 12 is the Google sign-in started on the activity's lifecycle scope: it asks the credential
 * manager for the request's credential and answers the held result once, on the main thread, with
 * the ID token or an error.
 */
public final class SuspendTask implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public static final String ID_TOKEN_KEY = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN";

    public final Activity activity;
    public final GetCredentialRequest request;
    public final MethodChannel.Result result;
    public final Object state;
    public final int kind;

    public SuspendTask(Activity activity, GetCredentialRequest request, MethodChannel.Result result, Object state, int kind) {
        this.activity = activity;
        this.request = request;
        this.result = result;
        this.state = state;
        this.kind = kind;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        CredentialManager.create(activity).getCredentialAsync(activity, request, null, activity.getMainExecutor(),
            new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                @Override
                public void onResult(GetCredentialResponse response) {
                    String idToken = response.getCredential().getData().getString(ID_TOKEN_KEY);
                    if (idToken == null) result.error("google_credential", "Google sign-in returned no ID token.", null);
                    else result.success(idToken);
                }

                @Override
                public void onError(GetCredentialException e) {
                    if (e instanceof NoCredentialException) {
                        result.error("google_no_credential", "No Google account is available on this device.", null);
                    } else {
                        result.error("google_sign_in", e.getMessage(), null);
                    }
                }
            });
        return Unit.INSTANCE;
    }
}
