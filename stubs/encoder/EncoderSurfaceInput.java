// Stand-in for CameraX's EncoderImpl.SurfaceInput (invented name encoder.EncoderSurfaceInput).
package encoder;

public class EncoderSurfaceInput {
}
