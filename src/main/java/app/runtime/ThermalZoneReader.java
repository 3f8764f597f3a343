package app.runtime;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.Charsets;

/**
 * Reads the kernel's thermal zones under /sys/class/thermal. The zone list, with each zone's trip
 * points, is cached (CheckAdapter case 0 rescans it at most once a minute); temperatures are read
 * fresh on every call.
 */
public final class ThermalZoneReader {
    public final File root;
    /** The elapsed-realtime clock (StartupTask case 22). */
    public final Function0 clock = new app.vault.StartupTask(22);
    public Long cachedAt;
    public Object snapshot;

    public ThermalZoneReader() {
        this(new File("/sys/class/thermal"));
    }

    public ThermalZoneReader(File root) {
        this.root = root;
    }

    /** The processor a zone's sensor watches, from its type name, or null for any other sensor. */
    public static String processorFor(String type) {
        String name = type.toLowerCase(Locale.ROOT);
        if (name.contains("gpu")) {
            return "gpu";
        }
        if (name.contains("npu") || name.contains("nsp") || name.contains("cdsp") || name.contains("hvx")) {
            return "npu";
        }
        if (name.contains("cpu") || name.contains("cpuss") || name.startsWith("apc")) {
            return "cpu";
        }
        return null;
    }

    /** A whole number from the file, or null when it is missing or unreadable. */
    public static Long readTempValue(File file) {
        try {
            return Long.valueOf(FilesKt.readText(file, Charsets.UTF_8).trim());
        } catch (Exception e) {
            return null;
        }
    }

    public static String readText(File file) {
        try {
            return FilesKt.readText(file, Charsets.UTF_8).trim();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Every zone that watches a cpu, gpu or npu, in zone order, with its first passive trip point
     * and its first hot or critical one (and their hysteresis) as the template.
     */
    public List scanZones() {
        ArrayList zones = new ArrayList();
        File[] dirs = root.listFiles(new ThermalZoneFilter());
        if (dirs == null) {
            return zones;
        }
        // In zone number order, so thermal_zone10 comes after thermal_zone9.
        Arrays.sort(dirs, new ComparatorByKind(13));
        for (File dir : dirs) {
            String type = readText(new File(dir, "type"));
            String processor = type != null ? processorFor(type) : null;
            if (processor == null) {
                continue;
            }
            Long passiveTrip = null;
            Long passiveHysteresis = null;
            Long hotTrip = null;
            Long hotHysteresis = null;
            String hotTripType = null;
            for (int index = 0; ; index++) {
                String tripType = readText(new File(dir, "trip_point_" + index + "_type"));
                if (tripType == null) {
                    break;
                }
                Long temp = readTempValue(new File(dir, "trip_point_" + index + "_temp"));
                Long hysteresis = readTempValue(new File(dir, "trip_point_" + index + "_hyst"));
                if (temp == null || temp.longValue() <= 0L) {
                    continue;
                }
                if (tripType.equals("passive") && passiveTrip == null) {
                    passiveTrip = temp;
                    passiveHysteresis = hysteresis;
                } else if ((tripType.equals("hot") || tripType.equals("critical")) && hotTrip == null) {
                    hotTrip = temp;
                    hotHysteresis = hysteresis;
                    hotTripType = tripType;
                }
            }
            zones.add(new ThermalZoneBinding(dir, new Session(dir.getName(), processor, null, passiveTrip, passiveHysteresis, type,
                    hotTrip, hotHysteresis, hotTripType)));
        }
        return zones;
    }
}
