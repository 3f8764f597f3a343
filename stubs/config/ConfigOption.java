// Stand-in for CameraX's Config.Option: an option identified by its id.
package config;

public final class ConfigOption {
    public final String id;

    public ConfigOption(String id) {
        this.id = id;
    }

    public static ConfigOption create(String id) {
        return new ConfigOption(id);
    }
}
