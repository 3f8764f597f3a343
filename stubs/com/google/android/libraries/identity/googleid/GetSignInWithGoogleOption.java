// Stand-in for Google Identity's GetSignInWithGoogleOption: the "Sign in with Google" request for a server client id and nonce.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CredentialOption;

public final class GetSignInWithGoogleOption extends CredentialOption {
    public static final String TYPE = "com.google.android.libraries.identity.googleid.SIWG_CREDENTIAL";

    private GetSignInWithGoogleOption(Bundle data) {
        super(TYPE, data);
    }

    public static final class Builder {
        private final String serverClientId;
        private String nonce;

        public Builder(String serverClientId) {
            if (serverClientId.isEmpty()) throw new IllegalArgumentException("serverClientId should not be empty");
            this.serverClientId = serverClientId;
        }

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public GetSignInWithGoogleOption build() {
            Bundle data = new Bundle();
            data.putString("serverClientId", serverClientId);
            data.putString("nonce", nonce);
            return new GetSignInWithGoogleOption(data);
        }
    }
}
