// Stand-in for CameraX's MediaSpec (invented name recording.EncoderProfile).
package recording;

public class EncoderProfile {
    public SurfaceSpec videoSpec;
}
