// Stand-in for CameraX's VideoEncoderConfigDefaultResolver (invented name config.DefaultConfigSupplier).
package config;

import android.util.Range;
import android.util.Size;

public class DefaultConfigSupplier implements util.ConfigSupplier {
    public DefaultConfigSupplier(String mimeType, core.BiometricSession timebase, recording.SurfaceSpec videoSpec, Size surfaceSize, app.imaging.SurfaceInput surfaceInput, Range frameRateRange) {
    }

    @Override
    public Object get() {
        return null;
    }
}
