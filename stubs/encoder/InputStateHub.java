// Stand-in for CameraX's EncoderImpl.ByteBufferInput observers (invented name encoder.InputStateHub).
package encoder;

public class InputStateHub {
    public java.util.Map listeners;
    public observable.StateValue currentState;
}
