/*
 * Holds one thermal-protection sample: the Android status and headroom, an elapsed-time stamp, a
 * revision, which processors are blocked and why, plus sensors and guard and advisory trip
 * records. isProcessorBlocked maps a requested processor onto the blocked set. toPayload flattens
 * the snapshot into a map, sorting the two sets and capping each record list at 128 entries.
 * equals, hashCode and toString cover all nine fields, and the collections are kept as the given
 * references, not copied.
 */
package app.runtime;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ThermalProtectionSnapshot {

    /**
     * Nullable; null is reported as androidStatusKnown false in the payload.
     */
    public final Integer androidStatus;


    /**
     * Nullable, and passed into the payload unchanged, so the headroom entry may be null.
     */
    public final Double headroom;


    /**
     * Emitted in the payload under the key sampledAtElapsedMs.
     */
    public final long sampledAtMs;
    public final long revision;
    /**
     * Read as processor names cpu, gpu and npu. toPayload sorts it, so its elements must be
     * mutually Comparable.
     */
    public final Set blockedProcessors;
    public final Set reasons;
    /**
     * Not included in toPayload; only equals, hashCode and toString use it.
     */
    public final List sensors;
    /**
     * Elements must be ThermalTripRecord, because toPayload casts each one.
     */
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
     * A blocked cpu blocks everything, even a null or unknown processor. Otherwise hybrid is
     * blocked by npu or gpu. For example, with {gpu} blocked, hybrid and gpu give true, npu gives
     * false, and cpu falls to the default and gives false.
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

        // True whenever any processor is blocked, regardless of reasons.
        Pair active = new Pair("active", !(this.blockedProcessors.isEmpty()));
        Pair revisionTag = new Pair("revision", revision);
        Pair sample = new Pair("sampledAtElapsedMs", sampledAtMs);
        Pair blocked = new Pair("blockedProcessors", CollectionsKt.sorted(this.blockedProcessors));
        Pair reasons = new Pair("reasons", CollectionsKt.sorted(this.reasons));
        Pair headroom = new Pair("headroom", this.headroom);
        Pair statusKnown = new Pair("androidStatusKnown", ((this.androidStatus != null)));
        // The same constant string appears in every payload.
        Pair missingHysteresis = new Pair("missingHysteresisRecovery", "two_below_trip_samples_5s_apart");


        // Keeps the first 128 guards in list order and drops the rest. The output list is presized
        // to the window size, or 10 when that size is unknown.
        Iterable guardsWindow = CollectionsKt.take(guards, 128);
        ArrayList guardsMaps = new ArrayList(CollectionsKt.collectionSizeOrDefault(guardsWindow, 10));
        Iterator guardIter = guardsWindow.iterator();

        while (guardIter.hasNext())
        {
            Object guard = guardIter.next();
            guardsMaps.add(((ThermalTripRecord) guard).toMap());
        }
        Pair guardsPayload = new Pair("guards", guardsMaps);
        // Advisories get the same 128-entry cap and per-record toMap conversion as guards.
        Iterable advisoriesWindow = CollectionsKt.take(this.advisories, 128);
        Collection advisoriesMaps = new ArrayList(CollectionsKt.collectionSizeOrDefault(advisoriesWindow, 10));
        Iterator advisoryIter = advisoriesWindow.iterator();

        while (advisoryIter.hasNext())
        {
            Object advisory = advisoryIter.next();
            advisoriesMaps.add(((ThermalTripRecord) advisory).toMap());
        }
        return MapsKt.mapOf(active, revisionTag, sample, blocked, reasons, headroom, statusKnown, missingHysteresis, guardsPayload, new Pair("advisories", advisoriesMaps));
    }

    /**
     * Lists and sets are compared by content through their own equals, so two snapshots holding
     * equal collections of different implementation classes still compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ThermalProtectionSnapshot)) return false;
        ThermalProtectionSnapshot snapshot = (ThermalProtectionSnapshot) obj;
        return Intrinsics.areEqual(androidStatus, snapshot.androidStatus) &&
            Intrinsics.areEqual(headroom, snapshot.headroom) &&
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
        // Combines the same nine fields in the order equals uses, with a multiplier of 31 and 0
        // for a null, so equal snapshots hash equally.
        int hash = androidStatus == null ? 0 : androidStatus.hashCode();
        hash = ((hash * 31) + (headroom != null ? headroom.hashCode() : 0)) * 31;
        hash = (hash + Long.hashCode(sampledAtMs)) * 31;
        hash = (hash + Long.hashCode(revision)) * 31;
        hash = (hash + blockedProcessors.hashCode()) * 31;
        hash = (hash + reasons.hashCode()) * 31;
        hash = (hash + sensors.hashCode()) * 31;
        hash = (hash + guards.hashCode()) * 31;
        return hash + advisories.hashCode();
    }

    @Override
    public String toString() {
        // Nulls print as "null"; fields appear in declaration order.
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
