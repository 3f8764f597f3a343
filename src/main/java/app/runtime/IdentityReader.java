package app.runtime;

import android.content.Context;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;

/**
 * Reads what identifies a model run on this device: the model file's size and SHA-256, the
 * backend asked for, and the digest of the native runtime it would run on. check runs between
 * reads and throws to stop.
 */
public final class IdentityReader {
    public static final ReaderConfig config = new ReaderConfig(RuntimeIdentity.hasher);

    private IdentityReader() {
    }

    public static Map read(Context context, File model, Backend backend, Function0 check) {
        LinkedHashMap fields = new LinkedHashMap();
        check.invoke();
        fields.put("modelBytes", Long.valueOf(model.length()));
        fields.put("modelSha256", config.hasher.computeSha256(model, check));
        fields.put("backend", backend.wireName);
        File libraryDir = new File(context.getApplicationInfo().nativeLibraryDir);
        fields.put("runtimeManifestSha256", GdnIdentity.runtimeManifestDigest(libraryDir, check));
        return fields;
    }
}
