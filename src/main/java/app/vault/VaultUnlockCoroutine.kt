package app.vault

import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

internal suspend fun unlockVault(
    store: TaskCallback,
    vault: SessionHost,
    generation: Long,
    callback: MethodChannel.Result,
    vaultId: String?,
) {
    // Each attempt is checked against this counter, so a newer unlock that changes it supersedes
    // this one.
    val currentGeneration = vault.generationCounter
    var snapshotToWipe: VaultSyncResult? = null
    try {
        val names = listOf("header", "headerSignature", "packet", "roster", "rosterSignature")
        // The fixed inputs are resolved once and reused for every password retry.
        val fixed = names.map { store.invoke(it) }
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
            } catch (cause: StoreException) {
                // Only password errors prompt again; any other roster code reaches the outer
                // handler and is reported as a failure with that code.
                if (cause.message == "need_password" || cause.message == "wrong_password") {
                    if (currentGeneration.get() == generation) {
                        // The flag tells the prompt that the previous password was rejected.
                        pendingPassword = vault.requestPassword(cause.message == "wrong_password")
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
                // Kept before the generation check so a superseded snapshot is still wiped.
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
    } catch (cause: StoreException) {
        callback.success(mapOf("outcome" to "failed", "code" to cause.message))
    } catch (cancelled: CancellationException) {
        callback.success(mapOf("outcome" to "cancelled"))
    } catch (failure: Exception) {
        callback.success(mapOf("outcome" to "failed", "code" to "unavailable"))
    } finally {
        // Zero out the decrypted record bytes.
        snapshotToWipe?.records?.values?.forEach { it.fill(0) }
    }
}
