package app.runtime;

import app.errors.ErrorReporter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONObject;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class CodecTools {
    /**
     * Keeps at most 4096 bytes. A chunk that would exceed the limit is dropped whole and sets
     * overflowed, while the stream keeps draining. Example: after 4000 bytes, a 1024-byte chunk is
     * dropped though 96 bytes would fit. Returns false on any read failure.
     */
    public static boolean copyLimited(InputStream input, ByteArrayOutputStream output, AtomicBoolean overflowed) {
        try (InputStream stream = input) {
            byte[] buffer = new byte[1024];
            int read;
            // Locking output keeps the size check and write atomic against other holders of the
            // lock.
            while ((read = stream.read(buffer)) >= 0) synchronized (output) {
                if (output.size() + read <= 4096) output.write(buffer, 0, read);
                else overflowed.set(true);
            }
        } catch (Exception ignored) {
            return false;
        }
        return true;
    }

    public static String sha256(File file, Function0<Boolean> cancelled) {
        return sha256Hex(file, cancelled, total -> Unit.INSTANCE);
    }

    public static String sha256Hex(File file, Function0<Boolean> cancelled, Function1<Long, ?> progress) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[65536];
            long total = 0;
            try (InputStream stream = new FileInputStream(file)) {
                int read;
                while (true) {
                    cancelled.invoke();
                    if ((read = stream.read(buffer)) < 0) break;
                    digest.update(buffer, 0, read);
                    total += read;
                    progress.invoke(total);
                }
            }
            return ArraysKt.joinToString(digest.digest(), "", "", "", -1, "...", CodecTools::hexByte);
        } catch (Exception error) {
            throw rethrow(error);
        }
    }

    public static JSONObject runCodec(File path, List<String> arguments, Function0<Boolean> cancelled) {
        try {
            cancelled.invoke();
            // The path goes last. Stderr is merged, so it counts toward the 4096-byte limit and
            // the parsed JSON.
            ProcessBuilder builder = new ProcessBuilder(CollectionsKt.plus(arguments, path.getPath()))
                    .redirectErrorStream(true);
            // Drops the dynamic loader overrides (LD_*) before the codec starts.
            CollectionsKt.removeAll(builder.environment().keySet(), key -> key.startsWith("LD_"));
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            AtomicBoolean overflowed = new AtomicBoolean();
            AtomicBoolean failed = new AtomicBoolean();
            AtomicBoolean finished = new AtomicBoolean();
            Process process = builder.start();
            Thread reader = null;
            JSONObject result;
            try {
                // Draining output on its own thread keeps the codec from blocking on a full pipe.
                // The daemon flag keeps the thread from holding the JVM open.
                reader = new Thread(() -> {
                    try (InputStream stream = process.getInputStream()) {
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = stream.read(buffer)) >= 0) synchronized (output) {
                            if (output.size() + read <= 4096) output.write(buffer, 0, read);
                            else overflowed.set(true);
                        }
                        finished.set(true);
                    } catch (Exception ignored) {
                        failed.set(true);
                    }
                }, "sprite-codec-output");
                reader.setDaemon(true);
                reader.start();
                // Polls every 100 ms, so overflow or a read failure aborts without waiting for
                // exit.
                while (!process.waitFor(100, TimeUnit.MILLISECONDS)) {
                    cancelled.invoke();
                    if (overflowed.get() || failed.get()) throw new ServiceException("verification_failed");
                }
                cancelled.invoke();
                reader.join(1000);
                // Success needs the reader finished within 1 s, a full drain, no overflow and exit
                // code 0.
                if (reader.isAlive() || !finished.get() || failed.get() || overflowed.get() || process.exitValue() != 0) {
                    throw new ServiceException("verification_failed");
                }
                String text;
                synchronized (output) {
                    text = output.toString("UTF-8");
                }
                result = new JSONObject(text);
            } catch (Throwable error) {
                // If the process cannot be stopped, null is returned instead of the error. Closing
                // the stream lets the reader thread end.
                if (!cleanupProcess(process)) {
                    return null;
                }
                try {
                    process.getInputStream().close();
                } catch (Exception ignored) {
                }
                if (reader != null) {
                    reader.join(1000);
                }
                throw error;
            }
            if (!cleanupProcess(process)) {
                return null;
            }
            try {
                process.getInputStream().close();
            } catch (Exception ignored) {
            }
            reader.join(1000);
            return result;
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    /**
     * Tries destroy, then destroyForcibly, each followed by a 3 s wait, so this can take up to 6
     * s. Returns false only if the process outlives both.
     */
    public static boolean cleanupProcess(Process process) throws InterruptedException {
        if (!process.isAlive()) return true;
        process.destroy();
        if (!process.waitFor(3, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            if (!process.waitFor(3, TimeUnit.SECONDS)) {
                ErrorReporter.report("cleanup_incomplete");
                return false;
            }
        }
        return true;
    }

    /**
     * Hashes the whole file and its first source.raw.length bytes in one pass. Returns the
     * whole-file hash only if the size equals source.fileBytes and the prefix hash equals
     * source.rawString(); otherwise returns null.
     */
    public static String sourceDigest(File file, ModelHeader source, Function0<Boolean> cancelled) {
        try {
            MessageDigest whole = MessageDigest.getInstance("SHA-256");
            MessageDigest prefix = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[65536];
            int read;
            long total = 0;
            try (InputStream stream = new FileInputStream(file)) {
                while (true) {
                    cancelled.invoke();
                    if ((read = stream.read(buffer)) < 0) break;
                    whole.update(buffer, 0, read);
                    if (total < source.raw.length) {
                        // Example: with raw length 100, the first 64 KiB read feeds 100 bytes to
                        // prefix and later reads feed none.
                        prefix.update(buffer, 0, (int) Math.min(read, source.raw.length - total));
                    }
                    total += read;
                }
            }
            if (total == source.fileBytes
                    && ArraysKt.joinToString(prefix.digest(), "", "", "", -1, "...", CodecTools::hexByte).equals(source.rawString())) {
                return ArraysKt.joinToString(whole.digest(), "", "", "", -1, "...", CodecTools::hexByte);
            }
            ErrorReporter.report("source_changed");
            return null;
        } catch (Exception error) {
            throw rethrow(error);
        }
    }

    /** Two lowercase hex digits: -1 gives "ff". */
    private static String hexByte(byte value) {
        return String.format("%02x", value & 255);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
