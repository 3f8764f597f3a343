// Stand-in for camera_android_camerax's ResolutionSelector proxy API.
package camera.pigeon;

public class SharedTextStore {
    public final CameraRegistrar host;

    public SharedTextStore(CameraRegistrar host) {
        this.host = host;
    }
}
