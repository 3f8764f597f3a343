/*
 * Runs a vault unlock as a suspend function. It fetches five fixed inputs through store.dispatch,
 * then calls vault.readSnapshot on vault.foregroundStarting until a snapshot comes back, prompting
 * for a password whenever the read reports that one is needed or was wrong. The attempt is tied to
 * generation, and it ends as cancelled once vault.generationCounter moves past that value.
 * Results, including failures and cancellations, go to callback.success as a map with an "outcome"
 * key.
 */
package app.vault

import io.flutter.plugin.common.MethodChannel.Result as ResultCallback
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext
import app.vault.SessionHost as VaultStore
import app.vault.StoreException as RosterException
import app.vault.VaultSyncResult as VaultSnapshot

internal suspend fun unlockVault(
    store: TaskCallback,
    vault: VaultStore,
    generation: Long,
    callback: ResultCallback,
    vaultId: String?,
) {
    // Checked against generation before each prompt and before reporting success, so a newer
    // unlock turns this one into a cancellation.
    val currentGeneration = vault.generationCounter
    var snapshotToWipe: VaultSnapshot? = null
    try {
        val names = listOf("header", "headerSignature", "packet", "roster", "rosterSignature")
        // The results keep the order of names and are passed in that order to readSnapshot.
        val fixed = names.map { store.dispatch(it) }
        var pendingPassword: CharArray? = null
        while (true) {
            val snapshot = try {
                withContext(vault.foregroundStarting) {
                    vault.readSnapshot(
                        vaultId,
                        fixed,
                        pendingPassword,
                    )
                }
            } catch (cause: RosterException) {
                // Only these two codes lead to a prompt; any other code is rethrown and reported
                // as failed with that code.
                if (cause.code == "need_password" || cause.code == "wrong_password") {
                    if (currentGeneration.get() == generation) {
                        // The argument is true for "wrong_password", so the prompt can tell a
                        // retry from a first request.
                        pendingPassword = vault.requestPassword(cause.code == "wrong_password")
                        // No password supplied: the unlock is abandoned.
                        if (pendingPassword == null) {
                            callback.success(mapOf("outcome" to "cancelled"))
                            return
                        }
                        continue
                    } else {
                        throw CancellationException()
                    }
                } else {
                    throw cause
                }
            }
            // An attempt that yields no snapshot is retried with the same password.
            if (snapshot != null) {
                // This is recorded before the generation check, so the finally block wipes the
                // records even when the attempt is cancelled.
                snapshotToWipe = snapshot
                if (currentGeneration.get() != generation) {
                    throw CancellationException()
                }
                callback.success(
                    mapOf(
                        "outcome" to "success",
                        "generation" to snapshot.header.generation,
                        "records" to snapshot.records.size,
                        "vaultId" to snapshot.header.vaultId,
                    ),
                )
                vault.applySnapshot(snapshot, generation)
                break
            }
        }
    } catch (cause: RosterException) {
        callback.success(mapOf("outcome" to "failed", "code" to cause.code))
    } catch (cancelled: CancellationException) {
        callback.success(mapOf("outcome" to "cancelled"))
    } catch (failure: Exception) {
        // Any other exception is reported with the code "unavailable" rather than its own details.
        callback.success(mapOf("outcome" to "failed", "code" to "unavailable"))
    } finally {
        // Zero out the decrypted record bytes.
        snapshotToWipe?.records?.values?.forEach { (it as ByteArray).fill(0) }
    }
}
