// Stand-in for androidx.biometric's BiometricManager: asks the platform BiometricManager (Robolectric's shadow decides what the device offers).
package androidx.biometric;

import android.content.Context;

public final class BiometricManager {
    public static final int BIOMETRIC_SUCCESS = 0;
    public static final int BIOMETRIC_ERROR_HW_UNAVAILABLE = 1;

    private final Context context;

    private BiometricManager(Context context) {
        this.context = context;
    }

    public static BiometricManager from(Context context) {
        return new BiometricManager(context);
    }

    public int canAuthenticate(int authenticators) {
        android.hardware.biometrics.BiometricManager platform =
            context.getSystemService(android.hardware.biometrics.BiometricManager.class);
        return platform == null ? BIOMETRIC_ERROR_HW_UNAVAILABLE : platform.canAuthenticate(authenticators);
    }
}
