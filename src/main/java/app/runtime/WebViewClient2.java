package app.runtime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kotlin.jvm.functions.Function0;

/** SHA-256 identities of model and runtime files, checking for cancellation as they read. */
public final class WebViewClient2 {
    private WebViewClient2() {
    }

    /** Lowercase hex SHA-256 of the file; cancel runs before every 1 MiB read. */
    public static String hashFile(File file, Function0 cancel) throws IOException {
        MessageDigest digest = sha256();
        try (InputStream input = new FileInputStream(file)) {
            byte[] buffer = new byte[1048576];
            while (true) {
                cancel.invoke();
                int read = input.read(buffer);
                if (read < 0) {
                    break;
                }
                digest.update(buffer, 0, read);
            }
        }
        return hex(digest.digest());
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

    private static MessageDigest sha256() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException error) {
            throw new IllegalStateException(error);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
