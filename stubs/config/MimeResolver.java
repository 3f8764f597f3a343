// Stand-in for CameraX's VideoConfigUtil (invented name config.MimeResolver).
package config;

public class MimeResolver {
    public static MimeInfo resolve(recording.EncoderProfile profile, Object videoCapabilities, app.imaging.SurfaceInput surfaceInput) {
        return new MimeInfo();
    }
}
