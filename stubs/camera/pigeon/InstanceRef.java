// Stand-in for an instance created by a camera_android_camerax id-only constructor.
package camera.pigeon;

public class InstanceRef {
    public final InstanceManager api;

    public InstanceRef(InstanceManager api) {
        this.api = api;
    }
}
