/*
 * Holds four untyped state slots and a variant number, and runs one of seven coroutine bodies
 * picked by that number. The bodies answer a Flutter method-channel call by syncing a vault, open
 * a camera and wait on its state, run a block under a holder's mutex, submit capture requests and
 * await their deferreds, or hand graph and capture-session work to other objects. Each invoke
 * first calls create, which builds a fresh instance carrying the same slots, and then runs
 * invokeSuspend on that copy. The constructors decide which slot holds which value for each
 * variant, and create and the bodies cast the slots back, so a mismatch fails at run time with a
 * ClassCastException.
 */
package app.vault

import android.util.Log
import c0.d4_2
import io.flutter.plugin.common.MethodChannel.Result as ResultCallback
import io.flutter.plugin.common.MethodCall
import java.util.ArrayList
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import locks.LockHolder
import app.vault.SessionHost as VaultStore
import app.vault.StoreException as RosterException

/** Several coroutine bodies in one class; [variant] selects the body that runs. */
class PipelineCoroutine(stateD: Any?, stateA: Any?, stateB: Any?, stateC: Any?, private val variant: Int) : suspend (CoroutineScope) -> Any? {
    /**
     * What each slot holds depends on the variant; for variant 1 stateA is the opener, stateB the
     * camera id, stateC the config and stateD is null.
     */
    private var stateA: Any? = null
    private val stateB: Any?
    private var stateC: Any? = null
    private var stateD: Any? = null

    init {
        this.stateA = stateA
        this.stateB = stateB
        this.stateC = stateC
        this.stateD = stateD
    }

    constructor(opener: d4_2, cameraId: String, config: c0.p1_2) : this(null, opener, cameraId, config, 1)

    /**
     * stateA stays null here; create fills it with the scope the run was started in.
     */
    constructor(holder: LockHolder, block: suspend CoroutineScope.() -> Any?) : this(null, null, holder, block, 2)

    /**
     * The pipeline goes into stateD, the deferreds into stateA and the requests into stateB, which
     * is the order submitRequests reads them back in.
     */
    constructor(pipeline: y.o0_2, deferreds: ArrayList<*>, requests: ArrayList<*>) :
        this(pipeline, deferreds, requests, null, 3)

    constructor(owner: y.z0_2, stateA: Any?, stateB: Any?, stateC: Any?, variant: Int) :
        this(owner as Any?, stateA, stateB, stateC, variant)

    /**
     * The form the channel handler starts: host, reply, call, vault, the (unused) completion and the
     * variant.
     */
    constructor(stateD: Any?, stateA: Any?, stateB: Any?, stateC: Any?, completion: kotlin.coroutines.Continuation<*>?, variant: Int) :
        this(stateD, stateA, stateB, stateC, variant)

    /**
     * Every branch does the same thing, so the variant only matters inside create and
     * invokeSuspend.
     */
    override suspend operator fun invoke(scope: CoroutineScope): Any? = when (variant) {
        0 -> create(scope).invokeSuspend()
        1 -> create(scope).invokeSuspend()
        2 -> create(scope).invokeSuspend()
        3 -> create(scope).invokeSuspend()
        4 -> create(scope).invokeSuspend()
        5 -> create(scope).invokeSuspend()
        else -> create(scope).invokeSuspend()
    }

    /**
     * The argument is used only by variant 2. Variants 4 and 6 pass one slot through uncast, and
     * their bodies later cast it to Map.
     */
    @Suppress("UNCHECKED_CAST")
    fun create(value: Any?): PipelineCoroutine = when (variant) {
        0 -> PipelineCoroutine(stateD, stateA, stateB, stateC, 0)
        1 -> PipelineCoroutine(stateA as d4_2, stateB as String, stateC as c0.p1_2)
        2 -> {
            val coroutine = PipelineCoroutine(stateB as LockHolder, stateC as suspend CoroutineScope.() -> Any?)
            // The body of this variant reads the scope it was started in
            coroutine.stateA = value
            coroutine
        }
        3 -> PipelineCoroutine(stateD as y.o0_2, stateA as ArrayList<*>, stateB as ArrayList<*>)
        4 -> PipelineCoroutine(stateD as y.z0_2, stateA, stateB as y.m2_2, stateC as o0.r0_2, 4)
        5 -> PipelineCoroutine(stateD as y.z0_2, stateA as List<*>, stateB as List<*>, stateC as List<*>, 5)
        else -> PipelineCoroutine(stateD as y.x2, stateA as y.m2_2, stateB, stateC as o0.r0_2, 6)
    }

    private suspend fun invokeSuspend(): Any? = when (variant) {
        0 -> runVaultSync()
        1 -> openCamera()
        2 -> runWithLock()
        3 -> submitRequests()
        4 -> runGraphSession()
        5 -> runGraphRequests()
        else -> runCaptureSession()
    }

    private suspend fun runCaptureSession(): Any? {
        // The awaited result is dropped, and the body returns Unit.
        val deferred = y.x2.m(stateD as y.x2, stateA as y.m2_2, stateB as Map<*, *>, stateC as o0.r0_2) as Deferred<*>
        deferred.await()
        return Unit
    }

    private suspend fun runGraphRequests(): Any? {
        return y.z0_2.m(stateD as y.z0_2).b(stateA as List<*>, stateB as List<*>, stateC as List<*>).await()
    }

    private suspend fun runGraphSession(): Any? {
        return y.z0_2.m(stateD as y.z0_2).i(stateA as Map<*, *>, stateB as y.m2_2, stateC as o0.r0_2).await()
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun submitRequests(): Any? {
        val deferreds = stateA as ArrayList<*>
        val pipeline = stateD as y.o0_2
        val requests = stateB as ArrayList<*>
        if (i0.d_2.C("CXCP")) {
            Log.d("CXCP", "CapturePipeline#submitRequestInternal: Acquiring session for submitting requests")
        }
        // Stays false unless F accepts the requests, and only then is session.f called and the
        // deferreds awaited.
        var submitted = false
        // use closes the acquired session when the block ends, whether it returns or throws.
        try {
            (pipeline.i.a().b() as AutoCloseable).use { closeable ->
                val session = closeable as f0.c_2
                submitted = y.w_2.F(requests)
                if (submitted) {
                    session.f()
                }
                if (i0.d_2.C("CXCP")) {
                    Log.d("CXCP", "CapturePipeline#submitRequestInternal: Submitting $requests")
                }
                session.g(requests)
            }
        } catch (e: CancellationException) {
            if (i0.d_2.F()) {
                Log.i(
                    "CXCP",
                    "CapturePipeline#submitRequestInternal: CameraGraph.Session could not be acquired, requests may need re-submission"
                )
            }
            // Fail every pending request so callers are not left waiting
            for (deferred in deferreds) {
                (deferred as kotlinx.coroutines.CompletableDeferred<*>).completeExceptionally(i0.c1_2(3, "Capture request is cancelled because camera is closed", null))
            }
            return Unit
        }
        // Without submission the deferreds are left as they are and are not awaited.
        if (!submitted) {
            return Unit
        }
        (deferreds as List<Deferred<*>>).awaitAll()
        (pipeline.k.value as y.c3_2).a()
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun runWithLock(): Any? {
        (stateA as CoroutineScope).coroutineContext.ensureActive()
        // The check above throws if the starting scope is already cancelled, so a cancelled caller
        // never waits on the mutex.
        val mutex = (stateB as LockHolder).mutex as Mutex
        val block = stateC as suspend CoroutineScope.() -> Any?
        mutex.withLock {
            // withLock releases the mutex when the block returns or throws, and the block's result
            // is discarded.
            coroutineScope(block)
        }
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun openCamera(): Any? {
        val cameraId = stateB as String
        val opener = stateA as d4_2
        val config = stateC as c0.p1_2
        val camera = (opener.b(cameraId, config, OpenCameraCallback(6)) as c0.g3_2).a
        // A failed open returns a result with both fields null, the same result as an unsuccessful
        // state below.
        if (camera == null) {
            Log.e("CXCP", "Failed to open " + b0.r.b(cameraId) + "!")
            return c0.i0_2(null, null)
        }
        // Wait on the camera's state flow before reporting the outcome
        val state = camera.u.first(c0.a_2(2, null, 3) as suspend (c0.d2_2) -> Boolean) as c0.d2_2
        // Only a g2_2 state counts as success, and its a field and the camera both go into the
        // result.
        return if (state is c0.g2_2) {
            Log.i("CXCP", b0.r.b(cameraId) + " opened successfully.")
            c0.i0_2(state.a, camera)
        } else {
            Log.e("CXCP", "Failed to open " + b0.r.b(cameraId) + "!")
            c0.i0_2(null, null)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun runVaultSync(): Any? {
        val callback = stateA as ResultCallback
        try {
            val store = stateD as VaultStore
            val task = SyncCoroutine(stateB as MethodCall, store, stateC as MemberVault, null)
            // The sync runs on the store's dispatcher, and withContext suspends until it ends, so
            // success is called only after it finishes.
            val result = withContext(store.dispatcher, task as suspend CoroutineScope.() -> Any?)
            callback.success(result as Map<*, *>?)
        } catch (e: RosterException) {
            callback.error("vault_sync", e.reason, null)
        } catch (e: Exception) {
            callback.error("vault_sync", "unavailable", null)
        }
        // The reply has already gone through the callback, so the coroutine itself returns only
        // Unit.
        return Unit
    }

}
