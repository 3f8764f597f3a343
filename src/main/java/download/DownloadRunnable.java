package download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import app.runtime.ActiveConnection;
import app.runtime.CatalogException;
import app.runtime.ProgressReporter;
import app.runtime.ThrottledProgressListener;
import app.sprite.ModelStore;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/**
 * Runs one model download off the main thread: streams the url into "<file>.part", checks size
 * and SHA-256, then moves it into place. Progress and the outcome go out as download events; the
 * job leaves the download map at the end and the done hook runs.
 */
public final class DownloadRunnable implements Runnable {
    public final ActiveConnection task;
    public final ModelStore models;
    public final String downloadId;
    public final Function0 onDone;

    public DownloadRunnable(ActiveConnection task, ModelStore models, String downloadId, Function0 onDone) {
        this.task = task;
        this.models = models;
        this.downloadId = downloadId;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        ProgressReporter reporter = new ProgressReporter(task);
        File target = task.file;
        File part = new File(target.getPath() + ".part");
        long written = 0L;
        try {
            if (task.keepExisting && target.isFile() && (task.bytes <= 0L || target.length() == task.bytes)
                    && sha256(target).equals(task.sha256)) {
                reporter.report("done", target.length(), target.length(), null, null);
                return;
            }
            File dir = target.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
            task.connection = connection;
            try {
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(60000);
                checkCancelled();
                int status = connection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    throw new CatalogException("download_failed", "HTTP " + status, null);
                }
                long total = task.bytes > 0L ? task.bytes : connection.getContentLengthLong();
                Function1 progress = new ThrottledProgressListener(new Ref.LongRef(), new Ref.LongRef(), reporter, total);
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                byte[] buffer = new byte[1048576];
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    int read;
                    while ((read = in.read(buffer)) >= 0) {
                        checkCancelled();
                        out.write(buffer, 0, read);
                        digest.update(buffer, 0, read);
                        written += read;
                        if (task.bytes > 0L && written > task.bytes) {
                            throw new CatalogException("size_mismatch", "more than " + task.bytes + " bytes", null);
                        }
                        progress.invoke(Long.valueOf(written));
                    }
                }
                checkCancelled();
                if (task.bytes > 0L && written != task.bytes) {
                    throw new CatalogException("size_mismatch", written + " bytes, expected " + task.bytes, null);
                }
                String sha = hex(digest.digest());
                if (!sha.equals(task.sha256)) {
                    throw new CatalogException("sha_mismatch", "sha256 " + sha + ", expected " + task.sha256, null);
                }
            } finally {
                connection.disconnect();
            }
            if (target.exists() && !target.delete() || !part.renameTo(target)) {
                throw new CatalogException("download_failed", "could not move the file into place", null);
            }
            reporter.report("done", written, written, null, null);
        } catch (CatalogException e) {
            part.delete();
            reporter.report(e.code.equals("cancelled") ? "cancelled" : "failed", written, task.bytes, e.code,
                    e.getMessage());
        } catch (Exception e) {
            part.delete();
            // A cancel closes the connection under the read, which surfaces here as an IOException.
            if (task.cancelled) {
                reporter.report("cancelled", written, task.bytes, "cancelled", "download cancelled");
            } else {
                String message = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
                reporter.report("failed", written, task.bytes, "download_failed", message);
            }
        } finally {
            ((ConcurrentHashMap) models.downloads).remove(downloadId, task);
            onDone.invoke();
        }
    }

    private void checkCancelled() {
        if (task.cancelled) {
            throw new CatalogException("cancelled", "download cancelled", null);
        }
    }

    private static String sha256(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] buffer = new byte[1048576];
        try (InputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) >= 0) {
                digest.update(buffer, 0, read);
            }
        }
        return hex(digest.digest());
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            out.append(String.format(Locale.ROOT, "%02x", b));
        }
        return out.toString();
    }
}
