// Stand-in for CameraX's EncoderImpl (invented name encoder.CodecEncoder).
package encoder;

public class CodecEncoder {
    public int state;
    public String tag;
    public Object input;
    public boolean flushDisabled;
    public boolean stopInsteadOfFlush;
    public boolean codecPrepared;
    public android.media.MediaCodec mediaCodec;

    public void release() {
    }

    public void reset() {
    }

    public void setState(int state) {
        this.state = state;
    }

    public void start() {
    }

    public void pause() {
    }
}
