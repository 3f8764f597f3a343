// Stand-in for CameraX's EncoderCallback (invented name encoder.EncoderListener).
package encoder;

public interface EncoderListener {
    void onError(EncodeFailure failure);
}
