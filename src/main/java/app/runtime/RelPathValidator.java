package app.runtime;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class RelPathValidator {
    public static final List ALLOWED_ROOTS = CollectionsKt.listOf(new String[] { "llm", "vlm", "speech", "sd", "embed" });

    /** ModelStore's name for ALLOWED_ROOTS. */
    public static final List SUBDIRECTORIES = ALLOWED_ROOTS;

    /**
     * Rejects blank paths, absolute paths, backslashes, NUL characters, empty,
     * "." and ".." segments, and first segments outside {@link #ALLOWED_ROOTS}.
     */
    public static void validateRelPath(String relPath) {
        if (StringsKt.isBlank(relPath)) {
            Intrinsics.throwIllegalArgument("relPath is required");
            return;
        }
        if (StringsKt.startsWith(relPath, "/", false)
                || StringsKt.contains(relPath, '\\', false) || StringsKt.contains(relPath, '\u0000', false)) {
            Intrinsics.throwIllegalArgument("relPath must be relative");
            return;
        }
        List segments = StringsKt.split(relPath, new char[] { '/' }, false, 0);
        for (String segment : (List<String>) segments) {
            if (Intrinsics.areEqual(segment, "..") || Intrinsics.areEqual(segment, ".")
                    || segment.length() == 0) {
                Intrinsics.throwIllegalArgument("relPath must not contain . or .. segments");
                return;
            }
        }
        Object root = CollectionsKt.first(segments);
        if (!ALLOWED_ROOTS.contains(root)) {
            Intrinsics.throwIllegalArgument("relPath must start with one of "
                    .concat(CollectionsKt.joinToString(ALLOWED_ROOTS, ", ", "", "", -1, "...", null)));
        }
    }

    /** ModelStore's name for validateRelPath. */
    public static void validate(String relPath) {
        validateRelPath(relPath);
    }
}
