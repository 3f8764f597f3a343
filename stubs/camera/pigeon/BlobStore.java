// Stand-in for camera_android_camerax's ResolutionFilter proxy API.
package camera.pigeon;

public class BlobStore {
    public final CameraRegistrar host;

    public BlobStore(CameraRegistrar host) {
        this.host = host;
    }
}
