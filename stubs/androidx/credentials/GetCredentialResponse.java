// Stand-in for androidx.credentials' GetCredentialResponse: the credential a provider returned.
package androidx.credentials;

import android.os.Bundle;

public final class GetCredentialResponse {
    private final String type;
    private final Bundle data;

    public GetCredentialResponse(String type, Bundle data) {
        this.type = type;
        this.data = data;
    }

    public Bundle getData() { return data; }
}
