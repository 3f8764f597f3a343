// Stand-in for CameraX's UseCaseConfig.Builder.
package config;

public interface ConfigBuilder {
    EditableConfig getMutableConfig();

    CaseConfig buildConfig();
}
