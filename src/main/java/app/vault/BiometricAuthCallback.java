/*
 * Bridges a biometric prompt to a suspended coroutine. An error resumes the continuation with
 * null. A success resumes it with the authenticated cipher only when the prompt's crypto object
 * holds the same Cipher instance given at construction and the vault still reports the request's
 * session open. Both callbacks do nothing once the continuation is no longer active, so a
 * cancelled or already resumed wait is not resumed again by them.
 */
package app.vault;

import javax.crypto.Cipher;

public final class BiometricAuthCallback extends androidx.biometric.BiometricPrompt.AuthenticationCallback {
    public final kotlinx.coroutines.CancellableContinuation continuation;
    public final Cipher cipher;
    public final SyncSession request;
    public final SessionHost vault;

    public BiometricAuthCallback(kotlinx.coroutines.CancellableContinuation continuation, SessionHost vault, SyncSession request, Cipher cipher) {
        this.continuation = continuation;
        this.vault = vault;
        this.request = request;
        this.cipher = cipher;
    }

    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errString) {
        kotlinx.coroutines.CancellableContinuation continuation = this.continuation;
        if (continuation.isActive()) {
            continuation.resumeWith(null);
        }
    }

    @Override
    public final void onAuthenticationSucceeded(androidx.biometric.BiometricPrompt.AuthenticationResult result) {
        kotlinx.coroutines.CancellableContinuation continuation = this.continuation;
        if (!continuation.isActive()) {
            return;
        }
        // A prompt result without a crypto object yields a null cipher, so the continuation
        // resumes with null.
        androidx.biometric.BiometricPrompt.CryptoObject cryptoObject = result.getCryptoObject();
        Cipher resultCipher;
        if (cryptoObject != null) {
            resultCipher = cryptoObject.getCipher();
        } else {
            resultCipher = null;
        }
        // Only hands back the cipher that was authenticated for a still-open session.
        continuation.resumeWith(this.vault.isSessionOpen(this.request) && resultCipher == this.cipher ? resultCipher : null);
    }
}
