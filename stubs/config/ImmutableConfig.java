// Stand-in for CameraX's OptionsBundle: a copy of a MutableOptionsBundle.
package config;

import java.util.HashMap;
import java.util.Map;

public class ImmutableConfig {
    public final Map<String, Object> options;

    public ImmutableConfig(Map<String, Object> options) {
        this.options = options;
    }

    public static ImmutableConfig from(EditableConfig config) {
        return new ImmutableConfig(new HashMap<>(config.options));
    }
}
