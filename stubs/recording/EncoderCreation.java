// Stand-in for CameraX's VideoEncoderSession encoder-creation resolver (invented name recording.EncoderCreation).
package recording;

public class EncoderCreation {
    public final EncoderSession session;
    public final app.imaging.OutputListener request;
    public final encoder.EncoderConfig config;

    public EncoderCreation(EncoderSession session, app.imaging.OutputListener request, encoder.EncoderConfig config) {
        this.session = session;
        this.request = request;
        this.config = config;
    }
}
