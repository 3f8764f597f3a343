// Stand-in for androidx.credentials' hidden-activity request controller.
package credentials;

import callbacks.CredentialCallback;

public class CredentialRequestController {
    public final CredentialCallback callback;

    public CredentialRequestController(CredentialCallback callback) {
        this.callback = callback;
    }

    public CredentialCallback getCallback() {
        return callback;
    }
}
