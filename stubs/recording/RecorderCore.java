// Stand-in for CameraX's Recorder (invented name recording.RecorderCore).
package recording;

import java.util.concurrent.Executor;

public class RecorderCore {
    public EncoderSession encoderSession;
    public Object encoderFactory;
    public Executor sequentialExecutor;
    public Executor executor;
    public Object mediaSpecSource;
    public Object videoCapabilities;
    public boolean dataSpaceQuirkEnabled;
    public encoder.EncoderConfig encoderConfig;

    public boolean isPersistentRecording() {
        return false;
    }

    public static Object currentValue(Object source) {
        return null;
    }
}
