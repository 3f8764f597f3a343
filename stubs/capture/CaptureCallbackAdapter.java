// Stand-in for CameraX capture callback adapter holding its pending request.
package capture;

public class CaptureCallbackAdapter {
    public Object requestHolder;
}
