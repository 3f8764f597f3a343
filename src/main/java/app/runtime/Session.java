package app.runtime;

import java.util.Objects;

/**
 * One thermal sensor reading: its zone, the processor it watches, the sensor type, the
 * temperature, and the zone's passive and hot trip points with their hysteresis. Temperatures are
 * in thousandths of a degree; a missing value is null.
 */
public final class Session {
    public final String zone;
    public final String processor;
    public final Long temperature;
    public final Long passiveTrip;
    public final Long hysteresis;
    public final String sensor;
    public final Long hotTrip;
    public final Long hotHysteresis;
    public final String hotTripType;

    public Session(String zone, String processor, Long temperature, Long passiveTrip, Long hysteresis, String sensor,
            Long hotTrip, Long hotHysteresis, String hotTripType) {
        this.zone = zone;
        this.processor = processor;
        this.temperature = temperature;
        this.passiveTrip = passiveTrip;
        this.hysteresis = hysteresis;
        this.sensor = sensor;
        this.hotTrip = hotTrip;
        this.hotHysteresis = hotHysteresis;
        this.hotTripType = hotTripType;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Session)) {
            return false;
        }
        Session that = (Session) other;
        return zone.equals(that.zone) && processor.equals(that.processor) && Objects.equals(temperature, that.temperature)
                && Objects.equals(passiveTrip, that.passiveTrip) && Objects.equals(hysteresis, that.hysteresis)
                && Objects.equals(sensor, that.sensor) && Objects.equals(hotTrip, that.hotTrip)
                && Objects.equals(hotHysteresis, that.hotHysteresis) && Objects.equals(hotTripType, that.hotTripType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(zone, processor, temperature, passiveTrip, hysteresis, sensor, hotTrip, hotHysteresis, hotTripType);
    }

    @Override
    public String toString() {
        return "Sensor(zone=" + zone + ", processor=" + processor + ", temperature=" + temperature + ", passiveTrip=" + passiveTrip
                + ", hysteresis=" + hysteresis + ", sensor=" + sensor + ", hotTrip=" + hotTrip + ", hotHysteresis=" + hotHysteresis
                + ", hotTripType=" + hotTripType + ")";
    }
}
