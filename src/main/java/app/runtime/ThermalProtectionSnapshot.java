package app.runtime;

import kotlin.Pair;
import ia.j_2;
import ia.l_2;
import ia.v_2;
import app.mls.w_2;
import xa.i_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Value snapshot of thermal protection state; equals and hashCode cover all nine fields.
 */
public final class ThermalProtectionSnapshot {

    /**
     * Null when the status is unknown; the payload reports it as androidStatusKnown.
     */
    public final Integer androidStatus;


    public final Double headroom;


    public final long sampledAtMs;
    public final long revision;
    public final Set blockedProcessors;
    public final Set reasons;
    public final List sensors;
    public final ArrayList guards;
    public final ArrayList advisories;

    public ThermalProtectionSnapshot(Integer androidStatus, Double headroom, long sampledAtMs, long revision, Set blockedProcessors, Set reasons, List sensors, ArrayList guards, ArrayList advisories) {
        this.androidStatus = androidStatus;
        this.headroom = headroom;
        this.sampledAtMs = sampledAtMs;
        this.revision = revision;
        this.blockedProcessors = blockedProcessors;
        this.reasons = reasons;
        this.sensors = sensors;
        this.guards = guards;
        this.advisories = advisories;
    }

    /**
     * A blocked "cpu" blocks every processor, including a null or unknown one. "hybrid" is blocked
     * if either npu or gpu is blocked. Otherwise, unknown names are never blocked.
     */
    public final boolean isProcessorBlocked(String processor) {
        Set set = blockedProcessors;
        if (set.contains("cpu")) {
            return true;
        }
        if (processor == null) {
            return false;
        }
        switch (processor) {
            case "hybrid":
                return set.contains("npu") || set.contains("gpu");
            case "gpu":
                return set.contains("gpu");
            case "npu":
                return set.contains("npu");
            default:
                return false;
        }
    }

    public final Map toPayload() {

        // Active whenever any processor is blocked.
        e_2 active = new e_2("active", !(this.blockedProcessors.isEmpty()));
        e_2 revisionTag = new e_2("revision", revision);
        e_2 sample = new e_2("sampledAtElapsedMs", sampledAtMs);
        e_2 blocked = new e_2("blockedProcessors", j_2.t0(this.blockedProcessors));
        e_2 reasons = new e_2("reasons", j_2.t0(this.reasons));
        e_2 headroom = new e_2("headroom", this.headroom);
        e_2 statusKnown = new e_2("androidStatusKnown", ((this.androidStatus != null)));
        // Fixed text, sent in every payload.
        e_2 missingHysteresis = new e_2("missingHysteresisRecovery", "two_below_trip_samples_5s_apart");


        // guards and advisories must contain only ThermalTripRecord, or the cast below throws
        // ClassCastException.
        Iterable guardsWindow = j_2.w0(guards, 128);
        ArrayList guardsMaps = new ArrayList(l_2.X(guardsWindow, 10));
        Iterator guardIter = guardsWindow.iterator();

        while (guardIter.hasNext())
        {
            Object guard = guardIter.next();
            guardsMaps.add(((ThermalTripRecord) guard).toMap());
        }
        e_2 guardsPayload = new e_2("guards", guardsMaps);
        Iterable advisoriesWindow = j_2.w0(this.advisories, 128);
        Collection advisoriesMaps = new ArrayList(l_2.X(advisoriesWindow, 10));
        Iterator advisoryIter = advisoriesWindow.iterator();

        while (advisoryIter.hasNext())
        {
            Object advisory = advisoryIter.next();
            advisoriesMaps.add(((ThermalTripRecord) advisory).toMap());
        }
        // sensors is deliberately not part of the payload.
        return v_2.f0(active, revisionTag, sample, blocked, reasons, headroom, statusKnown, missingHysteresis, guardsPayload, new e_2("advisories", advisoriesMaps));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ThermalProtectionSnapshot)) return false;
        ThermalProtectionSnapshot snapshot = (ThermalProtectionSnapshot) obj;
        return i_2.a(androidStatus, snapshot.androidStatus) &&
            i_2.a(headroom, snapshot.headroom) &&
            sampledAtMs == snapshot.sampledAtMs &&
            revision == snapshot.revision &&
            blockedProcessors.equals(snapshot.blockedProcessors) &&
            reasons.equals(snapshot.reasons) &&
            sensors.equals(snapshot.sensors) &&
            guards.equals(snapshot.guards) &&
            advisories.equals(snapshot.advisories);
    }

    @Override
    public int hashCode() {
        // Mixes the fields in the same order that equals compares them; update both together when
        // fields change.
        int hash = androidStatus == null ? 0 : androidStatus.hashCode();
        hash = ((hash * 31) + (headroom != null ? headroom.hashCode() : 0)) * 31;
        hash = w_2.f(hash, sampledAtMs, 31);
        hash = w_2.f(hash, revision, 31);
        hash = (hash + blockedProcessors.hashCode()) * 31;
        hash = (hash + reasons.hashCode()) * 31;
        hash = (hash + sensors.hashCode()) * 31;
        hash = (hash + guards.hashCode()) * 31;
        return hash + advisories.hashCode();
    }

    @Override
    public String toString() {
        String androidStatusString = String.valueOf(androidStatus);
        Double headroom = this.headroom;
        long sampledAtMs = this.sampledAtMs;
        long revision = this.revision;
        String blockedProcessors = String.valueOf(this.blockedProcessors);
        String reasons = String.valueOf(this.reasons);
        String sensors = String.valueOf(this.sensors);
        ArrayList guards = this.guards;
        ArrayList advisories = this.advisories;

        StringBuilder builder = new StringBuilder();
        builder.append("ThermalProtectionSnapshot(androidStatus=");
        builder.append(androidStatusString);
        builder.append(", headroom=");
        builder.append(headroom);
        builder.append(", sampledAtMs=");
        builder.append(sampledAtMs);
        builder.append(", revision=");
        builder.append(revision);
        builder.append(", blockedProcessors=");
        builder.append(blockedProcessors);
        builder.append(", reasons=");
        builder.append(reasons);
        builder.append(", sensors=");
        builder.append(sensors);
        builder.append(", guards=");
        builder.append(guards);
        builder.append(", advisories=");
        builder.append(advisories);
        builder.append(")");
        return builder.toString();
    }
}
