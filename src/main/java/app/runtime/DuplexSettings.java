package app.runtime;

import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public abstract class DuplexSettings {
    public static final Set<String> earsCommands = SetsKt.setOf("startDuplexEars");
    /**
     * Read-only Kotlin collections; earsLevels keeps the order 7, then 1.
     */
    public static final List<Integer> earsLevels = CollectionsKt.listOf(7, 1);
}
