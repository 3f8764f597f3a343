package app.bridge2;

import androidx.biometric.BiometricPrompt;

import com.ellarix.familyai.MainActivity;

import io.flutter.plugin.common.MethodChannel;

/**
 * Answers the activity's held device_auth result once: true when the user unlocked, false when
 * the prompt ended with an error or was cancelled. A single failed attempt leaves the prompt open.
 */
public final class BiometricCallback extends BiometricPrompt.AuthenticationCallback {
    public final MainActivity activity;

    public BiometricCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        answer(Boolean.TRUE);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        answer(Boolean.FALSE);
    }

    private void answer(Boolean unlocked) {
        MethodChannel.Result pending = activity.pendingCallback;
        activity.pendingCallback = null;
        if (pending != null) pending.success(unlocked);
    }
}
