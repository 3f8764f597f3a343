package app.model;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.runtime.Session;
import app.runtime.ThermalProtectionSnapshot;
import app.runtime.ThermalTripRecord;

/**
 * The thermal protection policy: turns the Android thermal status, the thermal headroom and the
 * sensor readings into a ThermalProtectionSnapshot. A sensor at or above a trip point latches a
 * guard that blocks its processor (a hot or critical trip blocks every processor). The guard is
 * released once the sensor is below the trip by its hysteresis or, for a trip without hysteresis,
 * after two samples below the trip at least 5 s apart. Callers hold the sampler's lock.
 */
public final class ModelFactory {
    /** Latched guards, ThermalTripRecord by zone:tripType. */
    public Map inputs;
    /** For latched trips without hysteresis: when the sensor was first sampled below the trip. */
    public Map outputs;
    /** Advisories, ThermalTripRecord by zone:tripType: sensors within 5 degrees below a passive trip. */
    public Map options;
    /** The reasons of the last snapshot, each mapped to itself. */
    public Map metadata;
    /** The processors blocked in the last snapshot. */
    public Set tags;
    /** Moves whenever the blocked processors or the reasons change. */
    public long revision;

    /**
     * sampled is true for a fresh sensor sample; a status change alone reuses the previous
     * sensors and leaves the trip latches as they are.
     */
    public ThermalProtectionSnapshot build(Integer status, Double headroom, List sensors, long now, boolean sampled) {
        if (sampled) {
            for (Object item : sensors) {
                Session sensor = (Session) item;
                trip(sensor, "passive", sensor.passiveTrip, sensor.hysteresis, "block_" + sensor.processor, now);
                if (sensor.hotTripType != null) {
                    trip(sensor, sensor.hotTripType, sensor.hotTrip, sensor.hotHysteresis, "block_all", now);
                }
                advise(sensor);
            }
        }
        LinkedHashSet blocked = new LinkedHashSet();
        LinkedHashSet reasons = new LinkedHashSet();
        if (status != null && status.intValue() >= 4) {
            blocked.add("cpu");
            reasons.add("android_status_" + status);
        } else if (status != null && status.intValue() == 3) {
            blocked.add("gpu");
            blocked.add("npu");
            reasons.add("android_status_3");
        }
        if (headroom != null && headroom.doubleValue() >= 1.0) {
            blocked.add("gpu");
            blocked.add("npu");
            reasons.add("thermal_headroom");
        }
        for (Object item : inputs.values()) {
            ThermalTripRecord guard = (ThermalTripRecord) item;
            blocked.add(guard.policy.equals("block_all") ? "cpu" : guard.processor);
            reasons.add("trip_" + guard.zone + "_" + guard.tripType);
        }
        if (!blocked.equals(tags) || !reasons.equals(metadata.keySet())) {
            revision++;
            tags = blocked;
            metadata.clear();
            for (Object reason : reasons) {
                metadata.put(reason, reason);
            }
        }
        return new ThermalProtectionSnapshot(status, headroom, now, revision, blocked, reasons, sensors,
                new ArrayList(inputs.values()), new ArrayList(options.values()));
    }

    private void trip(Session sensor, String tripType, Long trip, Long hysteresis, String policy, long now) {
        String key = sensor.zone + ":" + tripType;
        Long temperature = sensor.temperature;
        if (trip == null || temperature == null) {
            return;
        }
        long current = temperature.longValue();
        if (current >= trip.longValue()) {
            ThermalTripRecord latched = (ThermalTripRecord) inputs.get(key);
            long trigger = latched != null ? latched.triggerTemperatureC : current;
            inputs.put(key, new ThermalTripRecord(sensor.zone, sensor.processor, sensor.sensor, tripType, trip.longValue(), hysteresis,
                    policy, trigger, temperature));
            outputs.remove(key);
            return;
        }
        ThermalTripRecord latched = (ThermalTripRecord) inputs.get(key);
        if (latched == null) {
            return;
        }
        if (hysteresis != null) {
            if (current <= trip.longValue() - hysteresis.longValue()) {
                inputs.remove(key);
            } else {
                inputs.put(key, ThermalTripRecord.copy(latched, null, temperature, 0x20));
            }
            return;
        }
        Long firstBelow = (Long) outputs.get(key);
        if (firstBelow == null) {
            outputs.put(key, Long.valueOf(now));
            inputs.put(key, ThermalTripRecord.copy(latched, null, temperature, 0x20));
        } else if (now - firstBelow.longValue() >= 5000L) {
            inputs.remove(key);
            outputs.remove(key);
        }
    }

    private void advise(Session sensor) {
        String key = sensor.zone + ":passive";
        Long trip = sensor.passiveTrip;
        Long temperature = sensor.temperature;
        if (trip != null && temperature != null && temperature.longValue() < trip.longValue()
                && temperature.longValue() >= trip.longValue() - 5000L) {
            options.put(key, new ThermalTripRecord(sensor.zone, sensor.processor, sensor.sensor, "passive", trip.longValue(),
                    sensor.hysteresis, "advisory", temperature.longValue(), temperature));
        } else if (temperature != null) {
            options.remove(key);
        }
    }
}
