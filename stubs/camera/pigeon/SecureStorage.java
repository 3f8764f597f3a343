// Stand-in for a camera_android_camerax proxy API handed to an event callback.
package camera.pigeon;

public class SecureStorage {
    public Object lastEvent;
}
