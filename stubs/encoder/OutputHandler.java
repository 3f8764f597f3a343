// Stand-in for CameraX's EncoderImpl.MediaCodecCallback (invented name encoder.OutputHandler).
package encoder;

public class OutputHandler {
    public CodecEncoder encoder;
}
