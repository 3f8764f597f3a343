/*
 * Implements a suspending function object that reads the vault file header, loads or reuses the
 * cached vault, and then acts on methodName through the matching store call. Blocking file and
 * crypto work runs inside withContext(store.dispatcher). Most such switches are followed by
 * store.checkActive(request) before any further step. Every path, including every caught
 * exception, reports to the caller through store.setStatus. A successful unlock writes session
 * fields on store and posts a DelayedAction to run after 120000 ms.
 */
package app.vault

import android.os.SystemClock
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.crypto.Cipher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Opens the vault for [request], runs the requested [methodName] on it and reports
 * the outcome through [store].
 */
class UnlockContinuation(
    @JvmField
    public val store: SessionHost,
    @JvmField
    public val request: SyncSession,
    @JvmField
    public val methodName: String,
    @JvmField
    public val arguments: io.flutter.plugin.common.MethodCall,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // A missing vault file becomes VaultAccessException, which ends as "unavailable", or
            // "uncertain" when request.uncertain is set.
            val file = store.vaultFile ?: throw VaultAccessException()
            val header = withContext(store.dispatcher) { file.readHeader() }
            store.checkActive(request)
            // A header whose vaultId differs from store.vaultId is handled exactly like a missing
            // file.
            if (header.vaultId != store.vaultId) throw VaultAccessException()

            // Reuse the already loaded vault, otherwise load and cache it
            val vault = store.cachedVault ?: run {
                val loaded = withContext(store.dispatcher) { store.loadVault(file, header) }
                store.checkActive(request)
                // The cache is filled only after checkActive has passed for the freshly loaded
                // vault.
                store.cachedVault = loaded
                loaded
            }

            // "resolve" returns before store.verifyVault runs; every later branch works on a
            // verified vault.
            if (methodName == "resolve") {
                store.resolve(request, file, vault, header)
                return
            }

            withContext(store.dispatcher) { store.verifyVault(request, vault, header) }
            store.checkActive(request)

            if (methodName == "unlock" || methodName == "unlockBiometric") {
                if (methodName == "unlock") {
                    val values = store.promptFields(request, listOf(PasswordField("master", "Master password", null, null, 28)))
                    if (values == null) {
                        store.setStatus(request, "cancelled")
                        return
                    }
                    // The vault file must not have changed while the user was prompted
                    val current = withContext(store.dispatcher) { file.readHeader() }
                    store.checkActive(request)
                    // check throws IllegalStateException, which falls through to the generic
                    // Exception handler and reports "failed" unless request.uncertain is set.
                    check(current == header)
                    withContext(store.dispatcher) { store.unlockWithPassword(request, vault, values) }
                } else {
                    check(store.biometricAvailable)
                    val key = withContext(store.dispatcher) { store.loadBiometricKey(request, vault) }
                    // A null result from authenticate is turned into CancellationException, so it
                    // reports "cancelled" the same way a dismissed password prompt does.
                    val cipher: Cipher = store.authenticate(request, key.cipher) ?: throw CancellationException()
                    // The vault file must not have changed during authentication
                    val current = withContext(store.dispatcher) { file.readHeader() }
                    store.checkActive(request)
                    check(current == header)
                    withContext(store.dispatcher) { store.unlockWithBiometric(request, vault, key, cipher) }
                }

                store.checkActive(request)
                store.opaqueId = UUID.randomUUID().toString()
                val now = System.currentTimeMillis()
                val timeout = 120000L
                // Expiry is kept both as wall-clock time and as elapsed realtime; for example, now
                // = 1000 gives expiresAt = 121000.
                store.expiresAt = now + timeout
                store.expiresAtElapsed = SystemClock.elapsedRealtime() + timeout
                val entries = withContext(store.dispatcher) { vault.listEntries() }
                store.checkActive(request)
                val session = mapOf("opaqueId" to store.opaqueId!!, "expiresAt" to store.expiresAt)
                val info = withContext(store.dispatcher) { store.describeVault(vault) }
                store.checkActive(request)
                store.setStatus(request, "success", entries, session, info)
                // saveVault runs only after the success status has been reported, and it is not
                // wrapped in the dispatcher.
                store.saveVault(vault)

                // Schedule the automatic lock
                val generation = store.lockGeneration.get()
                val opaqueId = store.opaqueId
                // The delay equals the 120000 ms session timeout, and DelayedAction receives the
                // generation and opaqueId captured for this unlock.
                store.handler.postDelayed(DelayedAction(store, generation, opaqueId), 120000L)
                return
            }

            if (methodName in SessionHost.vaultMethods) {
                store.handleVaultMethod(request, file, vault, header)
                return
            }

            if (methodName == "fill") {
                // Any Number argument is narrowed to Long; a missing argument gives null.
                val webViewId = (arguments.argument("webViewId") as Number?)?.toLong()
                store.fill(request, file, vault, header, webViewId)
                return
            }

            // "create" takes no handle, every other method needs a valid UUID handle
            val handle = arguments.argument("handle") as String?
            if (methodName == "create") {
                check(handle == null)
            } else {
                // The round trip accepts only the lowercase canonical form: an uppercase UUID
                // fails check, and a malformed one makes fromString throw
                // IllegalArgumentException, reported as "failed".
                check(handle != null && UUID.fromString(handle).toString() == handle)
            }
            store.handleEntry(request, file, vault, header, handle)
        } catch (e: CancellationException) {
            // kotlinx.coroutines.CancellationException is this same JVM type, so coroutine
            // cancellation also lands here.
            store.setStatus(request, if (!request.uncertain) "cancelled" else "uncertain")
        } catch (e: VaultAccessException) {
            store.setStatus(request, if (request.uncertain) "uncertain" else "unavailable")
        } catch (e: VaultException) {
            // handleWrongPassword runs first, and a status is still set afterwards.
            if (e.reason == KeyErrorType.WRONG_PASSWORD && store.canRetry(request)) {
                store.handleWrongPassword(request)
            }
            val reason = e.reason
            // WRONG_PASSWORD gives "failed" and other reasons give "unavailable"; an UNCERTAIN
            // reason or an uncertain request gives "uncertain".
            val status = if (!request.uncertain && reason != KeyErrorType.UNCERTAIN) {
                if (reason == KeyErrorType.WRONG_PASSWORD) "failed" else "unavailable"
            } else {
                "uncertain"
            }
            store.setStatus(request, status)
        } catch (e: Exception) {
            store.setStatus(request, if (request.uncertain) "uncertain" else "failed")
        }
    }
}
