// Stand-in for camera_android_camerax's ProxyApiRegistrar (its instance registry).
package camera.pigeon;

import app.bridge.Registry;

public class CameraRegistrar {
    public final Registry registry = new Registry();
}
