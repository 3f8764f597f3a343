/*
 * Sets up a vault session from the channel arguments and reports the outcome once through the
 * method-channel result. A provider is built from the mode, fetched from, launched and queried for
 * metadata on the host dispatcher. After each suspension, checks confirm the host's epoch and keys
 * are unchanged and it is not released. On success, the provider, member context, binding and
 * connection move into the host. On any failure, whatever was opened is closed.
 */
package app.vault

import android.os.Build
import io.flutter.plugin.common.MethodChannel
import java.util.Objects
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class ExportSetupTask(
    private val host: SessionHost,
    private val params: Map<String, Any?>,
    private val epoch: Long,
    private val clientId: String,
    private val configurationId: String,
    private val announced: AtomicBoolean,
    private val eventSink: MethodChannel.Result,
) {
    suspend fun runSetup() {
        var opened: AccountProvider? = null
        var created: AutoCloseable? = null
        // Clears host.state only while it still holds this task's provider, so a provider
        // installed by another task is left alone; then closes whatever has not been handed to the
        // host.
        fun release() {
            if (host.state == opened) host.state = null
            opened?.close()
            created?.close()
        }
        try {
            // A failed check throws IllegalStateException, which the catch below turns into an
            // "available" false reply.
            check(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                    host.initialized &&
                    !host.released
            )
            // Any mode other than "local", including a missing one, selects VaultClient; absent or
            // null string arguments become empty strings.
            val next = when (params["mode"]) {
                "local" -> GrantVault(
                    Objects.requireNonNull(host.appContext.applicationContext),
                    (params["memberId"] as String?).orEmpty(),
                    (params["householdId"] as String?).orEmpty(),
                    (params["deviceId"] as String?).orEmpty(),
                )
                else -> VaultClient(
                    (params["endpoint"] as String?).orEmpty(),
                    (params["token"] as String?).orEmpty(),
                    (params["deviceId"] as String?).orEmpty(),
                )
            }
            opened = next
            host.state = next
            val context = withContext(host.dispatcher, StateFetchCoroutine(next, null, 0) as suspend CoroutineScope.() -> Snapshot)
            // The fetch suspended, so this abandons setup if the epoch, client key or
            // configuration key changed or the host was released meanwhile.
            check(host.epochCounter.get() == epoch && host.clientKey == clientId && host.configKey == configurationId && !host.released)
            check(context.context.recoveryPolicy == "master_password_encrypted_export")
            val connection = withContext(host.dispatcher, SessionLaunchCoroutine(host, next, context, null, 0) as suspend CoroutineScope.() -> MemberVault)
            created = connection
            val metadata = withContext(host.dispatcher, VaultTaskContinuation(host, connection, null, 2) as suspend CoroutineScope.() -> Any?)
            check(host.epochCounter.get() == epoch && host.clientKey == clientId && host.configKey == configurationId && !host.released)
            // sessionEpoch is a fresh random UUID on every successful setup.
            val binding = mapOf(
                "endpoint" to next.label(),
                "memberId" to context.context.memberId,
                "householdId" to context.context.householdId,
                "installationId" to context.context.installationId,
                "sessionEpoch" to UUID.randomUUID().toString(),
                "permissionRevision" to context.context.permissionRevision,
            )
            host.provider = next
            if (host.state == next) host.state = null
            host.memberContext = context.context
            host.binding = binding
            host.vaultFile = connection
            // The store now owns the provider and the connection, so they are not closed below.
            opened = null
            created = null
            // The announced flag lets only the first reply through, since a MethodChannel.Result
            // is answered once.
            if (announced.compareAndSet(false, true)) {
                eventSink.success(mapOf(
                    "available" to true,
                    "binding" to binding,
                    "clientId" to clientId,
                    "configurationId" to configurationId,
                    "metadata" to metadata,
                ))
            }
        } catch (e: Exception) {
            // Every Exception, including a failed check, is reported the same way, without binding
            // or metadata.
            if (announced.compareAndSet(false, true)) {
                eventSink.success(mapOf(
                    "available" to false,
                    "clientId" to clientId,
                    "configurationId" to configurationId,
                ))
            }
        } finally {
            // After a successful handover both locals are null, so release only closes resources
            // on the failure path.
            release()
        }
    }
}
