// Stand-in for CameraX's VideoEncoderConfig (invented name encoder.EncoderConfig).
package encoder;

import android.util.Size;

public class EncoderConfig {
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
}
