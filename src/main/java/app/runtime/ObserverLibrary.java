package app.runtime;

import java.io.File;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Preloading of a pinned observer library into a server process. */
public final class ObserverLibrary {
    private ObserverLibrary() {
    }

    /** Adds the library to LD_PRELOAD once its SHA-256 matches the pinned digest. */
    public static void preload(Map<String, String> environment, File library, String sha256, Function1 cancel) throws Exception {
        if (!library.isFile()) {
            throw new IllegalStateException(library.getName() + " is not packaged");
        }
        String actual = FileHashes.hashFile(library, () -> cancel.invoke(library));
        if (!actual.equals(sha256)) {
            throw new IllegalStateException(library.getName() + " does not match its pinned digest");
        }
        String preload = environment.get("LD_PRELOAD");
        environment.put("LD_PRELOAD", preload == null || preload.isEmpty() ? library.getAbsolutePath() : preload + ":" + library.getAbsolutePath());
    }
}
