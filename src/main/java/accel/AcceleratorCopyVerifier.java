package accel;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

import app.runtime.AcceleratorCopy;
import app.runtime.AcceleratorFileIdentity;
import app.runtime.RuntimeHelpers;
import app.runtime.RuntimeIdentity;
import app.runtime.UnchangedCheck;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;

/**
 * Finds the accelerator copy of a model: <model>.accel.gguf, described by <model>.accel.json
 * ({codec, sourceSha256, outputSha256}). Callers hold lock while they look, so one copy is
 * checked at a time.
 */
public final class AcceleratorCopyVerifier {
    public final ReentrantLock lock = new ReentrantLock();

    /**
     * The copy when it is present, in a supported codec and hashes to its record; null otherwise.
     * A copy that is present but unusable is reported to ignored with the reason.
     */
    public AcceleratorCopy runGuarded(File model, Function0 cancel, Function1 ignored) {
        File copy = new File(model.getPath() + ".accel.gguf");
        File record = new File(model.getPath() + ".accel.json");
        if (!copy.isFile() || !record.isFile()) {
            return null;
        }
        cancel.invoke();
        JSONObject json;
        try {
            json = new JSONObject(FilesKt.readText(record, Charsets.UTF_8));
        } catch (Exception e) {
            ignored.invoke("unreadable record");
            return null;
        }
        String codec = json.optString("codec");
        String outputSha256 = json.optString("outputSha256");
        AcceleratorFileIdentity sourceIdentity = RuntimeHelpers.acceleratorFileIdentity(model);
        AcceleratorFileIdentity copyIdentity = RuntimeHelpers.acceleratorFileIdentity(copy);
        AcceleratorFileIdentity recordIdentity = RuntimeHelpers.acceleratorFileIdentity(record);
        AcceleratorCopy candidate = new AcceleratorCopy(copy, codec, json.optString("sourceSha256"), outputSha256,
                new UnchangedCheck(this, model, sourceIdentity, copy, copyIdentity, record, recordIdentity, outputSha256));
        if (!candidate.isSupportedCodec()) {
            ignored.invoke("unsupported codec " + codec);
            return null;
        }
        if (!outputSha256.equals(RuntimeIdentity.hasher.computeSha256(copy, cancel))) {
            ignored.invoke("hash mismatch");
            return null;
        }
        return candidate;
    }

    /** True while the model, the copy and its record are still the files that were checked. */
    public static Boolean verify(AcceleratorCopyVerifier verifier, File source, AcceleratorFileIdentity sourceIdentity, File copy,
            AcceleratorFileIdentity copyIdentity, File aux, AcceleratorFileIdentity auxIdentity, String expectedSha256) {
        verifier.lock.lock();
        try {
            return Boolean.valueOf(sourceIdentity.equals(RuntimeHelpers.acceleratorFileIdentity(source))
                    && copyIdentity.equals(RuntimeHelpers.acceleratorFileIdentity(copy))
                    && (aux == null || auxIdentity.equals(RuntimeHelpers.acceleratorFileIdentity(aux))));
        } finally {
            verifier.lock.unlock();
        }
    }
}
