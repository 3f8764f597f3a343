// Stand-in for CameraX's capture-result converter (invented name platform.EventMapper).
package platform;

public class EventMapper {
    public static Object convert(camera.EventPayload payload) {
        return payload;
    }
}
