// Stand-in for a camera_android_camerax proxy API with an id-only constructor.
package camera.pigeon;

public class InstanceManager {
    public final CameraRegistrar host;

    public InstanceManager(CameraRegistrar host) {
        this.host = host;
    }
}
