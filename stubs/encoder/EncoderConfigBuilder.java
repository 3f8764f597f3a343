// Stand-in for CameraX's VideoEncoderConfig.Builder (invented name encoder.EncoderConfigBuilder).
package encoder;

import android.util.Size;

public class EncoderConfigBuilder {
    public String mimeType;
    public int profile;
    public Object inputTimebase;
    public Size resolution;
    public int colorFormat;
    public DataSpace dataSpace;
    public int frameRate;
    public int captureFrameRate;
    public int keyFrameInterval;
    public int bitrate;

    public EncoderConfig build() {
        EncoderConfig config = new EncoderConfig();
        config.mimeType = mimeType;
        config.profile = profile;
        config.inputTimebase = inputTimebase;
        config.resolution = resolution;
        config.colorFormat = colorFormat;
        config.dataSpace = dataSpace;
        config.frameRate = frameRate;
        config.captureFrameRate = captureFrameRate;
        config.keyFrameInterval = keyFrameInterval;
        config.bitrate = bitrate;
        return config;
    }
}
