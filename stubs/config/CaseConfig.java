// Stand-in for CameraX's UseCaseConfig: the capture type option.
package config;

public interface CaseConfig {
    ConfigOption CAPTURE_TYPE = ConfigOption.create("camerax.core.useCase.captureType");
}
