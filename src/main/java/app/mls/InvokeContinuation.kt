/*
 * Encrypts the given index with the holder's current session cipher, using the owner's sort key as
 * an integer, and emits the ciphertext downstream.
 */
package app.mls

import y.Attempt
import y.ClientSource
import kotlinx.coroutines.flow.FlowCollector as ResultSink

suspend fun InvokeContinuation(flow: ResultSink<Any?>, holder: Attempt, index: Int, owner: InstanceManager) {
    val comparator: ClientSource = owner.comparator
    val division: Int = comparator.sortKey().toInt()
    val cipher = holder.sessionCipher.value
    // Suspends until the collector has processed the encrypted value.
    flow.emit(cipher.encrypt(index, division))
}
