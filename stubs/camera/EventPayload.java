// Stand-in for a CameraX capture result as handed to a capture callback (invented name camera.EventPayload).
package camera;

public class EventPayload {
}
