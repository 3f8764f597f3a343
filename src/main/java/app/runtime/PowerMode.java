package app.runtime;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * NPU power mode. value is the name the runtime takes in GGML_HEXAGON_POWER_MODE and prints on
 * its "power mode:" log line.
 */
public enum PowerMode {
    SUSTAINED_HIGH_PERFORMANCE("sustained_high_performance"),
    BURST("burst"),
    BALANCED("balanced"),
    POWER_SAVER("power_saver");

    public static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    public final String value;

    PowerMode(String value) {
        this.value = value;
    }
}
