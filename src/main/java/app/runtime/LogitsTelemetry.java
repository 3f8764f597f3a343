/*
 * Works as a line-by-line state machine: consume is fed each output line, skips lines without the
 * telemetry prefix, and expects one loaded event, then one verified binding, then up to 64 row
 * events with distinct call numbers, then one summary whose counters agree with the rows stored so
 * far. A line that is out of order, malformed or out of range sets invalid, which never resets and
 * makes consume drop every later telemetry line. consume and snapshot both lock the instance, and
 * snapshot turns the collected state into a report map whose coverage is "observed" only when
 * everything checked out.
 */
package app.runtime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Validates "sprite_logits_numeric: " log lines and collects the reported per-call rows and the final summary.
 * Any line that breaks the expected protocol marks the whole observation as invalid.
 */
public final class LogitsTelemetry {
    /**
     * The JSON must match character for character, with no spaces and scan_limit fixed at 64;
     * group 1 is the target_verified flag.
     */
    public static final kotlin.text.Regex BINDING_PATTERN = new kotlin.text.Regex(
            "\\{\"event\":\"binding\",\"schema\":1,\"target_verified\":(true|false),\"scan_limit\":64\\}");
    /**
     * Groups 1 to 7 are unsigned integers, groups 8 and 9 are either a JSON number without leading
     * zeros or the literal null, group 10 is scan_us and group 11 is clock_valid.
     */
    public static final kotlin.text.Regex ROW_PATTERN = new kotlin.text.Regex(
            "\\{\"event\":\"row\",\"schema\":1,\"call\":([0-9]+),\"raw\":true,\"count\":([0-9]+),\"finite\":([0-9]+),\"nan\":([0-9]+),\"positive_inf\":([0-9]+),\"negative_inf\":([0-9]+),\"zero\":([0-9]+),\"finite_min\":((?:-?(?:0|[1-9][0-9]*)(?:\\.[0-9]+)?(?:[eE][+-]?[0-9]+)?)|null),\"finite_max\":((?:-?(?:0|[1-9][0-9]*)(?:\\.[0-9]+)?(?:[eE][+-]?[0-9]+)?)|null),\"scan_us\":([0-9]+),\"clock_valid\":(true|false)\\}");
    /**
     * The order is significant: summary capture groups follow it, zip pairs it with the parsed
     * values, and the summary checks read tickets, scans, backend_rows, sampled_getter_calls,
     * skipped_backend and skipped_shape by position.
     */
    public static final List COUNTER_KEYS = kotlin.collections.CollectionsKt.listOf(new String[]{
            "raw_getter_calls",
            "sampled_getter_calls",
            "backend_rows",
            "tickets",
            "scans",
            "skipped_target",
            "skipped_backend",
            "skipped_shape"
    });
    public static final kotlin.text.Regex SUMMARY_PATTERN;

    /**
     * consume never sets this flag; it only feeds the coverage decision and the pinned entry in
     * snapshot.
     */
    public boolean pinned;
    public boolean loaded;
    /**
     * Stays null until a binding line arrives, so a row seen before any binding is rejected.
     */
    public Boolean targetVerified;
    public boolean invalid;
    /**
     * Stays null until a summary passes every check, and a second summary line then marks the
     * observation invalid.
     */
    public Map summary;
    /**
     * Keyed by call number, so snapshot lists rows in ascending call order whatever order they
     * arrived in.
     */
    public final TreeMap rows = new TreeMap();

    static {
        // One numeric capture group per counter key.
        String join = kotlin.collections.CollectionsKt.joinToString(COUNTER_KEYS, ",", "", "", -1, "...", key -> "\"" + key + "\":([0-9]+)");
        // A limit of -1 means joinToString never truncates, so all eight keys appear,
        // comma-separated, in COUNTER_KEYS order.
        SUMMARY_PATTERN = new kotlin.text.Regex("\\{\"event\":\"summary\",\"schema\":1," + join + "\\}");
    }

    /**
     * The prefix test runs before the invalid test, so unrelated lines are ignored in every state,
     * and each branch below returns after handling its event.
     */
    public final synchronized void consume(String line) {
        if (!kotlin.text.StringsKt.startsWith(line, "sprite_logits_numeric: ", false)) {
            return;
        }
        if (this.invalid) {
            return;
        }
        // The 1024 limit counts the whole line, prefix included.
        if (line.length() > 1024) {
            this.invalid = true;
            return;
        }
        String json = kotlin.text.StringsKt.removePrefix(line, "sprite_logits_numeric: ");
        // A repeated loaded event is treated as a protocol break rather than ignored.
        if (json.equals("{\"event\":\"loaded\",\"schema\":1,\"scan_limit\":64}")) {
            if (this.loaded) {
                this.invalid = true;
            } else {
                this.loaded = true;
            }
            return;
        }
        kotlin.text.Regex bindingPattern = BINDING_PATTERN;
        if (bindingPattern.matches(json)) {
            kotlin.text.MatchResult match = bindingPattern.matchEntire(json);
            boolean verified = kotlin.jvm.internal.Intrinsics.areEqual(match.getGroupValues().get(1), "true");
            // Binding before loaded, a second binding, or target_verified false all invalidate;
            // the flag is still stored, so snapshot reports what the line said.
            if (!this.loaded || this.targetVerified != null || !verified) {
                this.invalid = true;
            }
            this.targetVerified = verified;
            return;
        }
        kotlin.text.Regex rowPattern = ROW_PATTERN;
        if (rowPattern.matches(json)) {
            // The row limit is checked before parsing, so a 65th row invalidates even if it is
            // otherwise well formed.
            if (!this.loaded || !kotlin.jvm.internal.Intrinsics.areEqual(this.targetVerified, Boolean.TRUE) || this.rows.size() >= 64) {
                this.invalid = true;
                return;
            }
            kotlin.text.MatchResult match = rowPattern.matchEntire(json);
            List groupValues = match.getGroupValues();
            // Groups 1..7: call, count, finite, nan, positive_inf, negative_inf, zero.
            kotlin.ranges.IntRange counterIndices = new kotlin.ranges.IntRange(1, 7);
            ArrayList parsed = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(counterIndices, 10));
            Iterator iterator = counterIndices.iterator();
            while (iterator.hasNext()) {
                int index = ((kotlin.collections.IntIterator) iterator).nextInt();
                // The regex only guarantees digits, so a digit string too large for a long makes
                // toLongOrNull return null and the observation invalid.
                Long value = kotlin.text.StringsKt.toLongOrNull((String) ((java.util.List) groupValues).get(index));
                if (value == null) {
                    this.invalid = true;
                    return;
                }
                parsed.add(value);
            }
            ArrayList counters = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(parsed, 10));
            Iterator parsedIterator = parsed.iterator();
            while (parsedIterator.hasNext()) {
                Long counter = (Long) parsedIterator.next();
                counter.getClass();
                counters.add(counter);
            }
            long call = ((Number) counters.get(0)).longValue();
            long count = ((Number) counters.get(1)).longValue();
            long finite = ((Number) counters.get(2)).longValue();
            java.util.List groups = (java.util.List) groupValues;
            Object minText = groups.get(8);
            if (kotlin.jvm.internal.Intrinsics.areEqual((String) minText, "null")) {
                minText = null;
            }
            String minString = (String) minText;
            // A bound such as 1e400 parses to infinity, which the magnitude check against
            // Double.MAX_VALUE below rejects.
            Double finiteMin = minString != null ? kotlin.text.StringsKt.toDoubleOrNull(minString) : null;
            Object maxText = groups.get(9);
            if (kotlin.jvm.internal.Intrinsics.areEqual((String) maxText, "null")) {
                maxText = null;
            }
            String maxString = (String) maxText;
            Double finiteMax = maxString != null ? kotlin.text.StringsKt.toDoubleOrNull(maxString) : null;
            // A scan_us value that overflows a long stays null here and is rejected in the range
            // check below.
            Long scanMicros = kotlin.text.StringsKt.toLongOrNull((String) groups.get(10));
            // call must be 1 to 64 and not already stored, and count must be 1 to 1048576; for
            // example call 0 or call 65 fails.
            if (1 > call || call >= 65 || this.rows.containsKey(Integer.valueOf((int) call)) || 1 > count || count >= 1048577) {
                this.invalid = true;
                return;
            }
            // Skipping call and count leaves finite, nan, positive_inf, negative_inf and zero,
            // each of which must lie in 0..count.
            Iterator breakdownIterator = kotlin.collections.CollectionsKt.drop(counters, 2).iterator();
            while (breakdownIterator.hasNext()) {
                long breakdownValue = ((Number) breakdownIterator.next()).longValue();
                if (0 > breakdownValue || breakdownValue > count) {
                    this.invalid = true;
                    return;
                }
            }
            // Since every part is at most 1048576 the sum cannot overflow; for example count 10
            // passes with finite 7, nan 2, positive_inf 1 and negative_inf 0, but zero 8 fails
            // because it exceeds finite; scan_us must lie in 0..60000000.
            if (((Number) counters.get(3)).longValue() + finite + ((Number) counters.get(4)).longValue() + ((Number) counters.get(5)).longValue() != count || ((Number) counters.get(6)).longValue() > finite || scanMicros == null || scanMicros.longValue() < 0 || scanMicros.longValue() >= 60000001) {
                this.invalid = true;
                return;
            }
            if (finite > 0) {
                // With at least one finite value, both bounds must be present, finite and ordered,
                // so min 2.5 with max 1.0 is rejected.
                if (finiteMin == null || finiteMax == null || Math.abs(finiteMin.doubleValue()) > Double.MAX_VALUE || Math.abs(finiteMax.doubleValue()) > Double.MAX_VALUE || finiteMin.doubleValue() > finiteMax.doubleValue()) {
                    this.invalid = true;
                    return;
                }
                TreeMap rowMap = this.rows;
                Integer key = (int) call;
                kotlin.Pair[] pairs = new kotlin.Pair[11];
                pairs[0] = new kotlin.Pair("call", Long.valueOf(call));
                pairs[1] = new kotlin.Pair("count", Long.valueOf(count));
                pairs[2] = new kotlin.Pair("finite", Long.valueOf(finite));
                pairs[3] = new kotlin.Pair("nan", counters.get(3));
                pairs[4] = new kotlin.Pair("positive_inf", counters.get(4));
                pairs[5] = new kotlin.Pair("negative_inf", counters.get(5));
                pairs[6] = new kotlin.Pair("zero", counters.get(6));
                pairs[7] = new kotlin.Pair("finite_min", finiteMin);
                pairs[8] = new kotlin.Pair("finite_max", finiteMax);
                pairs[9] = new kotlin.Pair("scan_us", scanMicros);
                // clock_valid is recorded as given and never rejects a row.
                pairs[10] = new kotlin.Pair("clock_valid", kotlin.jvm.internal.Intrinsics.areEqual(groups.get(11), "true"));
                rowMap.put(key, kotlin.collections.MapsKt.mapOf(pairs));
                return;
            }
            // Without finite values both bounds must be reported as null.
            if (!kotlin.jvm.internal.Intrinsics.areEqual(groups.get(8), "null") || !kotlin.jvm.internal.Intrinsics.areEqual(groups.get(9), "null")) {
                this.invalid = true;
                return;
            }
            // Same eleven-key row as above, with both bounds stored as null.
            TreeMap rowMap = this.rows;
            Integer key = (int) call;
            kotlin.Pair[] pairs = new kotlin.Pair[11];
            pairs[0] = new kotlin.Pair("call", Long.valueOf(call));
            pairs[1] = new kotlin.Pair("count", Long.valueOf(count));
            pairs[2] = new kotlin.Pair("finite", Long.valueOf(finite));
            pairs[3] = new kotlin.Pair("nan", counters.get(3));
            pairs[4] = new kotlin.Pair("positive_inf", counters.get(4));
            pairs[5] = new kotlin.Pair("negative_inf", counters.get(5));
            pairs[6] = new kotlin.Pair("zero", counters.get(6));
            pairs[7] = new kotlin.Pair("finite_min", null);
            pairs[8] = new kotlin.Pair("finite_max", null);
            pairs[9] = new kotlin.Pair("scan_us", scanMicros);
            pairs[10] = new kotlin.Pair("clock_valid", kotlin.jvm.internal.Intrinsics.areEqual(groups.get(11), "true"));
            rowMap.put(key, kotlin.collections.MapsKt.mapOf(pairs));
            return;
        }
        kotlin.text.Regex summaryPattern = SUMMARY_PATTERN;
        if (summaryPattern.matches(json)) {
            kotlin.text.MatchResult match = summaryPattern.matchEntire(json);
            // Group 0 is the whole match, so dropping it leaves the eight counters in COUNTER_KEYS
            // order.
            List values = kotlin.collections.CollectionsKt.drop(match.getGroupValues(), 1);
            ArrayList parsedValues = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(values, 10));
            Iterator valuesIterator = values.iterator();
            while (valuesIterator.hasNext()) {
                parsedValues.add(kotlin.text.StringsKt.toLongOrNull((String) valuesIterator.next()));
            }
            // Only one summary is accepted.
            if (this.summary != null) {
                this.invalid = true;
                return;
            }
            // Each counter must parse and lie in 0..1000000000 before the cross-checks read them
            // by position.
            if (!parsedValues.isEmpty()) {
                Iterator parsedIterator = parsedValues.iterator();
                while (parsedIterator.hasNext()) {
                    Long parsedValue = (Long) parsedIterator.next();
                    if (parsedValue == null) {
                        this.invalid = true;
                        return;
                    }
                    long longValue = parsedValue.longValue();
                    if (0 > longValue || longValue >= 1000000001) {
                        this.invalid = true;
                        return;
                    }
                }
            }
            // tickets and scans are each capped at 64, the same limit as stored rows.
            Number tickets = (Number) parsedValues.get(3);
            tickets.getClass();
            if (tickets.longValue() > 64) {
                this.invalid = true;
                return;
            }
            Number scans = (Number) parsedValues.get(4);
            scans.getClass();
            if (scans.longValue() > 64) {
                this.invalid = true;
                return;
            }
            Long scanCount = (Long) parsedValues.get(4);
            // scans must equal the number of rows already stored, so every row line has to come
            // before the summary.
            if (scanCount == null || scanCount.longValue() != this.rows.size()) {
                this.invalid = true;
                return;
            }
            Number backendRows = (Number) parsedValues.get(2);
            backendRows.getClass();
            // backend_rows may not exceed sampled_getter_calls.
            if (backendRows.longValue() > ((Number) parsedValues.get(1)).longValue()) {
                this.invalid = true;
                return;
            }
            // Every ticket is either scanned or skipped for one reason.
            Number scansNumber = (Number) parsedValues.get(4);
            scansNumber.getClass();
            long scansValue = scansNumber.longValue();
            Number skippedBackend = (Number) parsedValues.get(6);
            skippedBackend.getClass();
            long withBackend = scansValue + skippedBackend.longValue();
            Number skippedShape = (Number) parsedValues.get(7);
            skippedShape.getClass();
            // skipped_target is not part of this sum; for example 5 tickets pass with 3 scans, 1
            // skipped_backend and 1 skipped_shape.
            long accounted = withBackend + skippedShape.longValue();
            Long ticketCount = (Long) parsedValues.get(3);
            if (ticketCount == null || accounted != ticketCount.longValue()) {
                this.invalid = true;
                return;
            }
            ArrayList totals = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(parsedValues, 10));
            Iterator totalsIterator = parsedValues.iterator();
            while (totalsIterator.hasNext()) {
                Long total = (Long) totalsIterator.next();
                total.getClass();
                totals.add(total);
            }
            // zip pairs each key with its value by position, giving a map with one entry per
            // counter.
            this.summary = kotlin.collections.MapsKt.toMap(kotlin.collections.CollectionsKt.zip(COUNTER_KEYS, totals));
            return;
        }
        // A prefixed line that matches no known event is a protocol break.
        this.invalid = true;
    }

    /**
     * Coverage becomes "observed" only when pinned, loaded, target verified, not invalid and at
     * least one row was stored; a summary is not required for it, and summary may be null in the
     * result.
     */
    public final synchronized Map snapshot() {
        kotlin.Pair[] pairs = new kotlin.Pair[9];
        pairs[0] = new kotlin.Pair("schema", 1);
        pairs[1] = new kotlin.Pair("observerSha256", "90535f641009b5a6388bfeeaf5f89aaf2dc4b5e2db1d813c8f6a445c3754d0ee");
        pairs[2] = new kotlin.Pair("pinned", Boolean.valueOf(this.pinned));
        pairs[3] = new kotlin.Pair("loaded", Boolean.valueOf(this.loaded));
        // A binding that was never seen is reported as false, not null.
        pairs[4] = new kotlin.Pair("targetVerified", Boolean.valueOf(kotlin.jvm.internal.Intrinsics.areEqual(this.targetVerified, Boolean.TRUE)));
        pairs[5] = new kotlin.Pair("invalid", Boolean.valueOf(this.invalid));
        String coverage = (this.pinned && this.loaded && kotlin.jvm.internal.Intrinsics.areEqual(this.targetVerified, Boolean.TRUE) && !this.invalid && !this.rows.isEmpty()) ? "observed" : "unverified";
        pairs[6] = new kotlin.Pair("coverage", coverage);
        Collection collection = this.rows.values();
        collection.getClass();
        // Copies the rows into a list, ordered by call number through the TreeMap.
        pairs[7] = new kotlin.Pair("rows", kotlin.collections.CollectionsKt.toList(collection));
        pairs[8] = new kotlin.Pair("summary", this.summary);
        return kotlin.collections.MapsKt.mapOf(pairs);
    }

    /** snapshot() under the name SpriteMethodHandler's status call uses. */
    public final Map toMap() {
        // Not synchronized itself, but snapshot takes the instance lock.
        return snapshot();
    }
}
