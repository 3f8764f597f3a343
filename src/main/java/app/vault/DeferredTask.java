package app.vault;

import app.runtime.CompletionSignal;
import app.runtime.DelayedRecheck;
import app.runtime.DerivativeTask;
import app.runtime.LlamaServerProcess;
import app.runtime.NamedFlag;
import app.runtime.SpriteRuntime;
import app.runtime.SpriteRuntime2;
import app.runtime.ThermalProtectionSnapshot;
import app.runtime.ThermalStops;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A deferred action, chosen by caseIndex, over one captured value.
 */
public final class DeferredTask implements Function0 {
    public final int caseIndex;
    public final Object target;

    public DeferredTask(int caseIndex, Object target) {
        this.caseIndex = caseIndex;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.caseIndex) {
            case 18: {
                // The recheck's work runs; afterwards the recheck is unpaused and scheduled again.
                DelayedRecheck recheck = (DelayedRecheck) this.target;
                try {
                    recheck.work.invoke();
                } finally {
                    synchronized (recheck) {
                        recheck.paused = false;
                    }
                    recheck.updateSchedule();
                }
                return Unit.INSTANCE;
            }
            case 19: {
                // The cancel check of an identity read: a request that was cancelled stops it.
                NamedFlag request = (NamedFlag) this.target;
                if (request != null && request.cancelled.get()) {
                    throw new CancellationException("Identity read was cancelled");
                }
                return Unit.INSTANCE;
            }
            case 20: {
                // The reply to cancelling an inspection: once a running inspection has let go
                // (within 30 s), the inspection as it ended.
                CompletionSignal inspection = (CompletionSignal) this.target;
                awaitEnd(inspection.latch);
                LinkedHashMap reply = new LinkedHashMap();
                reply.put("inspectionId", inspection.label);
                reply.put("sourceId", inspection.detail);
                reply.put("state", inspection.latch.getCount() == 0L ? "cancelled" : "cancelling");
                return reply;
            }
            case 21: {
                // The reply to cancelling a job: its snapshot once a running conversion has
                // stopped (within 30 s).
                DerivativeTask job = (DerivativeTask) this.target;
                awaitEnd(job.latch);
                return job.snapshot();
            }
            case 22: {
                // What the snapshot's blocked processors stop: live engines on a blocked backend
                // and image jobs on a blocked processor (gpu with OpenCL, else cpu).
                ThermalProtectionSnapshot snapshot = (ThermalProtectionSnapshot) this.target;
                ArrayList models = new ArrayList();
                for (LlamaServerProcess engine : SpriteRuntime2.engines.values()) {
                    if (engine.isProcessAlive() && snapshot.isProcessorBlocked(engine.getBackendName())) {
                        models.add(engine);
                    }
                }
                ArrayList images = new ArrayList();
                for (SpriteRuntime job : SpriteRuntime2.imageJobs.values()) {
                    if (snapshot.isProcessorBlocked(job.openClEnabled ? "gpu" : "cpu")) {
                        images.add(job);
                    }
                }
                return new ThermalStops(models, images);
            }
            default:
                throw new IllegalArgumentException("DeferredTask case " + this.caseIndex);
        }
    }

    private static void awaitEnd(CountDownLatch latch) {
        try {
            latch.await(30L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
