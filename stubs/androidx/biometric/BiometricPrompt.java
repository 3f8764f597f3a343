// Stand-in for androidx.biometric's BiometricPrompt.
// No prompt is drawn: a device whose lock
// screen is secure (KeyguardManager.isDeviceSecure, set by the run) accepts at once, any other
// answers ERROR_NO_DEVICE_CREDENTIAL. A crypto-bound prompt needs an enrolled strong biometric
// (the platform BiometricManager, set by the run), else it answers ERROR_NO_BIOMETRICS. The
// answer comes on the given executor. As the library does, the crypto-bound form refuses a null
// CryptoObject, and a prompt that allows no device credential needs a negative button text.
package androidx.biometric;

import android.app.KeyguardManager;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;

public final class BiometricPrompt {
    public static final int ERROR_NO_DEVICE_CREDENTIAL = 14;
    public static final int ERROR_NO_BIOMETRICS = 11;

    private final FragmentActivity activity;
    private final Executor executor;
    private final AuthenticationCallback callback;
    /** The fragment manager the prompt's BiometricFragment would be added to. */
    public final androidx.fragment.app.FragmentManager clientFragmentManager;

    public BiometricPrompt(FragmentActivity activity, Executor executor, AuthenticationCallback callback) {
        this.activity = activity;
        this.executor = executor;
        this.callback = callback;
        this.clientFragmentManager = activity.getSupportFragmentManager();
    }

    public void authenticate(PromptInfo info, CryptoObject crypto) {
        if (crypto == null) throw new IllegalArgumentException("CryptoObject cannot be null.");
        show(crypto);
    }

    public void authenticate(PromptInfo info) {
        show(null);
    }

    private void show(CryptoObject crypto) {
        KeyguardManager keyguard = activity.getSystemService(KeyguardManager.class);
        boolean secure = keyguard != null && keyguard.isDeviceSecure();
        boolean enrolled = crypto == null || BiometricManager.from(activity).canAuthenticate(15) == BiometricManager.BIOMETRIC_SUCCESS;
        executor.execute(() -> {
            if (!enrolled) callback.onAuthenticationError(ERROR_NO_BIOMETRICS, "No biometrics enrolled.");
            else if (secure || crypto != null) callback.onAuthenticationSucceeded(new AuthenticationResult(crypto));
            else callback.onAuthenticationError(ERROR_NO_DEVICE_CREDENTIAL, "No screen lock is set up.");
        });
    }

    public static final class CryptoObject {
        private final javax.crypto.Cipher cipher;

        public CryptoObject(javax.crypto.Cipher cipher) {
            this.cipher = cipher;
        }

        public javax.crypto.Cipher getCipher() {
            return cipher;
        }
    }

    public static final class AuthenticationResult {
        private final CryptoObject crypto;

        AuthenticationResult(CryptoObject crypto) {
            this.crypto = crypto;
        }

        public CryptoObject getCryptoObject() {
            return crypto;
        }
    }

    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errorCode, CharSequence errString) {}

        public void onAuthenticationSucceeded(AuthenticationResult result) {}

    }

    public static final class PromptInfo {
        public final CharSequence title;
        public final CharSequence description;
        public final int allowedAuthenticators;
        public final boolean deviceCredentialAllowed;

        PromptInfo(Builder builder) {
            this.title = builder.title;
            this.description = builder.description;
            this.allowedAuthenticators = builder.allowedAuthenticators;
            this.deviceCredentialAllowed = builder.deviceCredentialAllowed;
        }

        public static final class Builder {
            private CharSequence title;
            private CharSequence description;
            private int allowedAuthenticators;
            private boolean deviceCredentialAllowed;
            private CharSequence negativeButtonText;

            public Builder setTitle(CharSequence title) {
                this.title = title;
                return this;
            }

            public Builder setDescription(CharSequence description) {
                this.description = description;
                return this;
            }

            public Builder setAllowedAuthenticators(int allowedAuthenticators) {
                this.allowedAuthenticators = allowedAuthenticators;
                return this;
            }

            public Builder setDeviceCredentialAllowed(boolean allowed) {
                this.deviceCredentialAllowed = allowed;
                return this;
            }

            public Builder setNegativeButtonText(CharSequence text) {
                this.negativeButtonText = text;
                return this;
            }

            public PromptInfo build() {
                if (title == null || title.length() == 0) throw new IllegalArgumentException("Title must be set and non-empty.");
                // With no authenticators given, the older flag decides.
                boolean credential = allowedAuthenticators != 0
                    ? (allowedAuthenticators & android.hardware.biometrics.BiometricManager.Authenticators.DEVICE_CREDENTIAL) != 0
                    : deviceCredentialAllowed;
                boolean negative = negativeButtonText != null && negativeButtonText.length() > 0;
                if (!negative && !credential) throw new IllegalArgumentException("Negative text must be set and non-empty.");
                return new PromptInfo(this);
            }
        }
    }
}
