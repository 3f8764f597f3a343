// Stand-in for CameraX's VideoEncoderConfigVideoProfileResolver (invented name media.ConfigRequest).
package media;

import android.util.Range;
import android.util.Size;

public class ConfigRequest implements util.ConfigSupplier {
    public String mimeType;
    public core.BiometricSession timebase;
    public recording.SurfaceSpec videoSpec;
    public Size surfaceSize;
    public core.EncoderProfileData profile;
    public app.imaging.SurfaceInput surfaceInput;
    public Range frameRateRange;

    @Override
    public Object get() {
        return null;
    }
}
