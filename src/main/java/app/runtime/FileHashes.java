package app.runtime;

import java.io.File;
import java.io.IOException;

import kotlin.jvm.functions.Function0;

/** SHA-256 identities of model and runtime files, checking for cancellation as they read. */
public final class FileHashes {
    private FileHashes() {
    }

    /** Lowercase hex SHA-256 of the file (CodecTools.sha256); cancel runs before every read. */
    @SuppressWarnings("unchecked")
    public static String hashFile(File file, Function0 cancel) throws IOException {
        return CodecTools.sha256(file, cancel);
    }

    public static String digest(File file, Function0 cancel) throws IOException {
        return hashFile(file, cancel);
    }

    /**
     * Digest of a runtime directory: every regular file, in name order, as its name, length and
     * SHA-256 (RuntimeIdentity.runtimeManifestDigest). A file added, removed or changed gives
     * another digest.
     */
    public static String hashDirectory(File dir, Function0 cancel) throws IOException {
        return RuntimeIdentity.runtimeManifestDigest(dir, cancel);
    }
}
