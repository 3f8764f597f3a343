// Stand-in for androidx.credentials CredentialManagerCallback (error side).
package results;

import errors.CredentialError;

public interface CredentialResultHandler extends callbacks.CredentialCallback {
    void onError(CredentialError error);
}
