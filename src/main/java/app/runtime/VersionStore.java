package app.runtime;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.functions.Function1;

/**
 * The runtime version the Flutter side records through shared_preferences (the
 * "FlutterSharedPreferences" file, key "flutter.sprite_runtime_version"). load reads it; listen
 * hands every change to the listener.
 */
public final class VersionStore {
    public static final String KEY = "flutter.sprite_runtime_version";

    public final SharedPreferences preferences;
    /** Held here because SharedPreferences keeps its listeners only weakly. */
    public SharedPreferences.OnSharedPreferenceChangeListener registered;

    public VersionStore(Context context) {
        this.preferences = context.getSharedPreferences("FlutterSharedPreferences", 0);
    }

    /** The stored version, or null when none is stored. */
    public Integer load() {
        if (!preferences.contains(KEY)) {
            return null;
        }
        Object value = preferences.getAll().get(KEY);
        return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : null;
    }

    public synchronized void listen(Function1 listener) {
        SharedPreferences.OnSharedPreferenceChangeListener changes = (prefs, key) -> {
            if (KEY.equals(key)) {
                listener.invoke(load());
            }
        };
        registered = changes;
        preferences.registerOnSharedPreferenceChangeListener(changes);
    }
}
