package app.runtime;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import kotlin.jvm.functions.Function0;

/**
 * The identity of the native runtime: a digest over the files of its directory, each hashed
 * through the shared file-hash cache (whose disk index MainActivity points at
 * files/sprite/file_digests.json).
 */
public final class RuntimeIdentity {
    public static final FileHashCache hasher = OpenClLibraryCheck.hasher;

    public final Context context;

    public RuntimeIdentity(Context context) {
        this.context = context;
    }

    /**
     * Every regular file of dir, in name order, as its name, length and SHA-256; cancel runs
     * between files and between the reads of each.
     */
    public static String runtimeManifestDigest(File dir, Function0 cancel) {
        try {
            File[] files = dir.listFiles(File::isFile);
            if (files == null) {
                throw new java.io.IOException("Runtime directory is unreadable: " + dir);
            }
            Arrays.sort(files, new ComparatorByKind(12));
            MessageDigest manifest = MessageDigest.getInstance("SHA-256");
            for (File file : files) {
                cancel.invoke();
                String row = file.getName() + "\0" + file.length() + "\0" + hasher.computeSha256(file, cancel) + "\n";
                manifest.update(row.getBytes(StandardCharsets.UTF_8));
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : manifest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception error) {
            throw rethrow(error);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
