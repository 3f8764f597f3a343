package app.runtime;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;

/**
 * One derivative conversion job, registered under its UUID for one source and codec. The latch
 * opens once the job has ended; finish asks it to end.
 */
public final class DerivativeTask extends ConversionJob {
    public final String id;
    public final DerivativeBinding binding;
    public final CountDownLatch latch = new CountDownLatch(1);
    public boolean started;
    public boolean done;
    public boolean cancelled;

    public DerivativeTask(String id, DerivativeBinding binding) {
        this.id = id;
        this.binding = binding;
    }

    /** Cancels the job. One that never started has nothing left to run, so it ends here. */
    public final synchronized void finish() {
        cancelled = true;
        if (!started) {
            done = true;
            latch.countDown();
        }
    }

    /** MainActivity's name for finish, when the screen goes away. */
    public final void cancel() {
        finish();
    }

    /** How the job ended (succeeded, failed or cancelled), the error code of a failure, and the prepared copy made. */
    public String state;
    public String error;
    public java.util.Map artifact;

    /** Records how the job ended; with ended set the job is done and its latch opens. */
    public final synchronized void complete(String state, String error, boolean ended) {
        this.state = state;
        this.error = error;
        if (ended) {
            done = true;
            latch.countDown();
        }
    }

    /** The job as status, prepare and cancel report it. */
    public final synchronized java.util.Map snapshot() {
        String current = state;
        if (current == null) {
            current = done ? "cancelled" : started ? (cancelled ? "cancelling" : "running") : "queued";
        }
        java.util.LinkedHashMap snapshot = new java.util.LinkedHashMap();
        snapshot.put("jobId", id);
        snapshot.put("sourceId", binding.sourceId);
        snapshot.put("sourceSha256", binding.sourceSha256);
        snapshot.put("codec", binding.codec);
        snapshot.put("state", current);
        snapshot.put("phase", phase);
        snapshot.put("doneBytes", Long.valueOf(doneBytes));
        snapshot.put("totalBytes", Long.valueOf(totalBytes));
        snapshot.put("error", error);
        snapshot.put("artifact", artifact);
        return snapshot;
    }

    public final synchronized void throwIfCancelled() {
        if (cancelled) {
            throw new CancellationException("cancelled");
        }
    }
}
