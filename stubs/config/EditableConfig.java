// Stand-in for CameraX's MutableOptionsBundle: options by id.
package config;

import java.util.HashMap;
import java.util.Map;

public class EditableConfig {
    public final Map<String, Object> options = new HashMap<>();

    public Object retrieveOption(ConfigOption option, Object valueIfMissing) {
        return options.containsKey(option.id) ? options.get(option.id) : valueIfMissing;
    }

    public void insertOption(ConfigOption option, Object value) {
        options.put(option.id, value);
    }
}
