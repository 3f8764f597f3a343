// Stand-in for CameraX's UseCaseConfigFactory.CaptureType.
package config;

public enum CaptureKind {
    STREAM_SHARING
}
