// Stand-in for CameraX's DeviceQuirks (invented name quirks.QuirkRegistry).
package quirks;

public class QuirkRegistry {
    public static final QuirkRegistry instance = new QuirkRegistry();

    public <T> T get(Class<T> quirkClass) {
        return null;
    }
}
