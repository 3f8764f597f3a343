// Stand-in for CameraX's VideoEncoderSession (invented name recording.EncoderSession).
package recording;

import java.util.concurrent.Executor;

public class EncoderSession {
    public int state;
    public app.imaging.OutputListener surfaceRequest;
    public futures.FlowCollector releasedCompleter;
    public futures.CompleterFuture releasedFuture;
    public futures.FlowCollector readyToReleaseCompleter;
    public futures.CompleterFuture readyToReleaseFuture;
    public final Object encoderFactory;
    public final Executor sequentialExecutor;
    public final Executor executor;

    public EncoderSession(Object encoderFactory, Executor sequentialExecutor, Executor executor) {
        this.encoderFactory = encoderFactory;
        this.sequentialExecutor = sequentialExecutor;
        this.executor = executor;
    }
}
