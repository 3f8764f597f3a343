@file:JvmName("SessionHostFlows")
@file:Suppress("UNCHECKED_CAST")

package app.vault

import android.app.AlertDialog
import android.net.Uri
import android.text.InputType
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.biometric.BiometricPrompt
import java.util.concurrent.CancellationException
import javax.crypto.Cipher
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject

/*
 * The suspend side of the family_ai/sprite_vault host. UnlockContinuation and VaultUnlockCoroutine
 * call the entry points below by their Kotlin names; each runs through the host's
 * continuation-passing method of the same job (continueSync, execute, runSuspended, syncStep,
 * retry, awaitLock, poll), whose state class carries the job over its suspension, and that method
 * runs the body further down.
 */

suspend fun SessionHost.resolve(request: SyncSession, file: MemberVault, vault: MemberVault, header: VaultManifest) {
    continueSync(request, file, vault, header)
}

suspend fun SessionHost.handleVaultMethod(request: SyncSession, file: MemberVault, vault: MemberVault, header: VaultManifest) {
    execute(request, file, vault, header)
}

suspend fun SessionHost.handleEntry(request: SyncSession, file: MemberVault, vault: MemberVault, header: VaultManifest, handle: String?) {
    runSuspended(request, file, vault, header, handle)
}

suspend fun SessionHost.fill(request: SyncSession, file: MemberVault, vault: MemberVault, header: VaultManifest, webViewId: Long?) {
    suspendCoroutineUninterceptedOrReturn<Any?> { SessionHost.syncStep(this, request, file, vault, header, webViewId, it) }
}

/** Asks for the given passphrases; null when the user backs out. */
suspend fun SessionHost.promptFields(request: SyncSession, fields: List<PasswordField>): Map<String, CharArray>? =
    retry(request, "Sprite vault", fields, null, null) as Map<String, CharArray>?

/** The password of another device's copy (openSyncedCopy); [wrong] tells that the last one failed. */
suspend fun SessionHost.requestPassword(wrong: Boolean): CharArray? =
    awaitLock(null, wrong) as CharArray?

/** A consumed grant for the request's operation on [handle] (null for the vault as a whole). */
private suspend fun SessionHost.authorize(request: SyncSession, provider: AccountProvider, vault: MemberVault, handle: String?): GrantReceipt =
    suspendCoroutineUninterceptedOrReturn { SessionHost.poll(this, request, provider, vault, handle, it) }

/** Strong biometric authentication bound to [cipher]; null when it fails or the user backs out. */
suspend fun SessionHost.authenticate(request: SyncSession, cipher: Cipher): Cipher? =
    suspendCancellableCoroutine { continuation ->
        val prompt = BiometricPrompt(activity, activity.mainExecutor, BiometricAuthCallback(continuation, this, request, cipher))
        continuation.invokeOnCancellation(ErrorHandler(0, this, prompt) as (Throwable?) -> Unit)
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle("Sprite vault")
            .setDescription(activity.getString(com.ellarix.familyai.R.string.fingerprint_dialog_touch_sensor))
            .setAllowedAuthenticators(android.hardware.biometrics.BiometricManager.Authenticators.BIOMETRIC_STRONG)
            .setNegativeButtonText(activity.getString(android.R.string.cancel))
            .build()
        prompt.authenticate(info, BiometricPrompt.CryptoObject(cipher))
    }

private fun <T> block(lambda: Any): suspend CoroutineScope.() -> T = lambda as suspend CoroutineScope.() -> T

/** The grant authority's current snapshot; the store learns its head. */
private suspend fun SessionHost.fetchSnapshot(request: SyncSession, provider: AccountProvider, vault: MemberVault): Snapshot {
    val snapshot = withContext(dispatcher, block<Snapshot>(StateFetchCoroutine(provider, null, 0)))
    checkActive(request)
    val holder = Ref.ObjectRef<Snapshot>()
    holder.element = snapshot
    withContext(dispatcher, block<Any?>(VaultCoroutine(this, request, vault, holder, null, 4)))
    return snapshot
}

/** Consumes [grant]: from here on the request's outcome depends on the authority. */
private suspend fun SessionHost.consume(request: SyncSession, provider: AccountProvider, grant: Grant, index: Int): GrantReceipt {
    checkActive(request)
    val receipt = withContext(dispatcher, block<GrantReceipt>(SuspendLambdaJob(this, request, provider, grant, null, index)))
    checkActive(request)
    return receipt
}

/** Commits a staged change with the authority, then finishes it in the store. */
private suspend fun SessionHost.commit(request: SyncSession, provider: AccountProvider, receipt: GrantReceipt, staged: StagedChange, vault: MemberVault) {
    withContext(dispatcher, block<Any?>(JournalSaveContinuation(this, request, provider, receipt, staged, vault, null)))
    // A published vault (enableSync) follows the change: the new generation goes out under its key.
    withContext(dispatcher, block<Any?>(SecureKeyCoroutine(this, vault, false, null)))
}

private suspend fun SessionHost.succeed(request: SyncSession, vault: MemberVault, withEntries: Boolean) {
    val entries = if (withEntries) withContext(dispatcher) { synchronized(vault) { vault.listEntries() } } else null
    val info = withContext(dispatcher) { describeVault(vault) }
    setStatus(request, "success", entries, null, info)
}

/** resolve: settles a change whose outcome was left open, from what the authority recorded. */
suspend fun resolveBody(host: SessionHost, request: SyncSession, vault: MemberVault): Any? {
    val provider = host.provider ?: throw VaultAccessException()
    val snapshot = withContext(host.dispatcher, block<Snapshot>(StateFetchCoroutine(provider, null, 0)))
    host.checkActive(request)
    val pending = withContext(host.dispatcher) { synchronized(vault) { vault.withStoreLock(ReadBlock(vault, 2)) } } as String?
    host.checkActive(request)
    if (pending == null) {
        withContext(host.dispatcher, block<Any?>(SessionClearer(host, request, vault, snapshot, null, 0)))
    } else {
        val inspection = withContext(host.dispatcher, block<Inspection>(SyncCoroutine(provider, snapshot, pending, null, 4)))
        host.checkActive(request)
        when (inspection.state) {
            // The store moves to the authority's head: forward when the change was committed,
            // back when it never will be.
            null, "committed", "conflict", "expired_issued", "expired_consumed" ->
                withContext(host.dispatcher, block<Any?>(VaultCoroutine(host, request, vault, inspection, null, 9)))
            else -> {
                // Still consumed and inside its commit window: not known yet.
                host.setStatus(request, "uncertain")
                return Unit
            }
        }
        withContext(host.dispatcher, block<Any?>(SessionClearer(host, request, vault, inspection.snapshot, null, 1)))
    }
    host.cachedVault = null
    val info = withContext(host.dispatcher) { host.describeVault(vault) }
    host.setStatus(request, "success", null, null, info)
    return Unit
}

/**
 * The operations on the vault as a whole (SessionHost.vaultMethods). exportBackup stops at its
 * sealed bytes, which execute then hands to the document picker; restoreBackup starts in
 * [restoreBody] once the picker has answered.
 */
suspend fun vaultMethodBody(host: SessionHost, request: SyncSession, vault: MemberVault, state: ContinuationState): Any? {
    val provider = host.provider ?: throw VaultAccessException()
    state.provider = provider
    val operation = request.passwordWrap
    if (operation == "exportBackup") {
        val values = host.promptFields(request, listOf(PasswordField("master", "Master password", null, null, 28), PasswordField("backup", "Backup passphrase", null, null, 24), PasswordField("confirm", "Confirm backup passphrase", "backup", null, 16)))
            ?: return host.cancel(request)
        val snapshot = host.fetchSnapshot(request, provider, vault)
        val grant = withContext(host.dispatcher, block<Grant>(SyncCoroutine(provider, snapshot, request, null, 3)))
        host.consume(request, provider, grant, 1)
        return withContext(host.dispatcher, block<ByteArray>(VaultCoroutine2(host, request, vault, values, null, 1)))
    }
    if (operation == "enableSync") {
        // Publishes the vault for the devices of the configured roster (syncConfigure): the records
        // re-sealed under a fresh data key, wrapped for each device and under the master password.
        val values = host.promptFields(request, listOf(PasswordField("master", "Master password", null, null, 28)))
            ?: return host.cancel(request)
        withContext(host.dispatcher, block<Any?>(VaultCoroutine2(host, request, vault, values, null, 6)))
        host.succeed(request, vault, false)
        return Unit
    }
    val fields = when (operation) {
        "setup" -> listOf(PasswordField("master", "New master password", null, null, 24), PasswordField("confirm", "Confirm master password", "master", null, 16))
        "changePassword" -> listOf(PasswordField("old", "Current master password", null, null, 28), PasswordField("new", "New master password", null, "old", 8), PasswordField("confirm", "Confirm new master password", "new", null, 16))
        "disableBiometrics", "enableBiometrics" -> listOf(PasswordField("master", "Master password", null, null, 28))
        else -> throw VaultAccessException()
    }
    if (operation == "enableBiometrics") check(host.biometricAvailable)
    val values = host.promptFields(request, fields) ?: return host.cancel(request)
    val receipt = host.authorize(request, provider, vault, null)
    val staged: StagedChange = when (operation) {
        "setup" -> withContext(host.dispatcher, block<StagedChange>(VaultCoroutine2(host, request, vault, values, null, 2)))
        "changePassword" -> withContext(host.dispatcher, block<StagedChange>(VaultCoroutine2(host, request, vault, values, null, 3)))
        "disableBiometrics" -> withContext(host.dispatcher, block<StagedChange>(VaultCoroutine2(host, request, vault, values, null, 4)))
        else -> {
            val cipherState = withContext(host.dispatcher, block<KeyedCipherState>(VaultCoroutine2(host, request, vault, values, null, 5)))
            state.result = cipherState
            host.checkActive(request)
            val cipher = host.authenticate(request, cipherState.cipher) ?: throw CancellationException()
            host.checkActive(request)
            withContext(host.dispatcher) { host.finishEnrolment(request, vault, cipherState, cipher) }
        }
    }
    host.commit(request, provider, receipt, staged, vault)
    host.succeed(request, vault, false)
    return Unit
}

/** exportBackup, once the picker answered: writes the backup file where the user chose. */
suspend fun exportBody(host: SessionHost, request: SyncSession, vault: MemberVault, uri: Uri?, bytes: ByteArray): Any? {
    try {
        if (uri == null) return host.cancel(request)
        host.checkActive(request)
        withContext(host.dispatcher, block<Any?>(VaultCoroutine(host, request, uri, bytes, null, 3)))
    } finally {
        bytes.fill(0)
    }
    host.succeed(request, vault, false)
    return Unit
}

/** restoreBackup, once the picker answered: the backup replaces the empty store. */
suspend fun restoreBody(host: SessionHost, request: SyncSession, vault: MemberVault, uri: Uri?, state: ContinuationState): Any? {
    val provider = host.provider ?: throw VaultAccessException()
    if (uri == null) return host.cancel(request)
    host.checkActive(request)
    val bytes = withContext(host.dispatcher, block<ByteArray>(SyncCoroutine(host, uri, request, null, 1)))
    state.flags = bytes
    try {
        val values = host.promptFields(request, listOf(PasswordField("backup", "Backup passphrase", null, null, 28), PasswordField("master", "New master password", null, null, 24), PasswordField("confirm", "Confirm master password", "master", null, 16)))
            ?: return host.cancel(request)
        val receipt = host.authorize(request, provider, vault, null)
        val staged = withContext(host.dispatcher) {
            val backup = values.getValue("backup")
            val master = values.getValue("master")
            try {
                synchronized(vault) {
                    vault.withStoreLock(WorkTask(FlagCheck(host, request, 6), vault, request.salt, master, bytes, backup)) as StagedChange
                }
            } finally {
                backup.fill('\u0000')
                master.fill('\u0000')
            }
        }
        host.commit(request, provider, receipt, staged, vault)
    } finally {
        bytes.fill(0)
    }
    host.succeed(request, vault, false)
    return Unit
}

/** create, view, edit, delete of one record. */
suspend fun entryBody(host: SessionHost, request: SyncSession, vault: MemberVault, handle: String?, state: SuspendContinuation): Any? {
    val provider = host.provider ?: throw VaultAccessException()
    state.session = provider
    val operation = request.passwordWrap
    val access = when (operation) {
        "create" -> null
        "view" -> VaultAccess.VIEW
        "edit" -> VaultAccess.EDIT
        "delete" -> VaultAccess.DELETE
        else -> throw VaultAccessException()
    }
    val bundle = if (access == null) null else withContext(host.dispatcher) {
        vault.openSession(request.salt, handle, access, FlagCheck(host, request, 2))
    }
    state.first = bundle
    try {
        var payload: ByteArray? = null
        if (operation == "create" || operation == "edit") {
            val current = bundle?.let { JSONObject(String(it.keyBytes, Charsets.UTF_8)) }
            payload = host.promptItem(request, current) ?: return host.cancel(request)
            state.bytes = payload
        } else if (operation == "delete") {
            if (!host.confirm(request, "Delete this item?")) return host.cancel(request)
        }
        val receipt = host.authorize(request, provider, vault, handle)
        state.lock = receipt
        if (operation == "view") {
            val record = JSONObject(String(bundle!!.keyBytes, Charsets.UTF_8))
            ViewPasswordClickListener(host, record).onClick(null)
            host.succeed(request, vault, true)
            return Unit
        }
        val staged = when (operation) {
            "create" -> withContext(host.dispatcher, block<StagedChange>(VaultCoroutine(host, request, vault, payload, null, 7)))
            "edit" -> withContext(host.dispatcher) { vault.commit(payload!!, request.salt, bundle, FlagCheck(host, request, 12)) }
            else -> withContext(host.dispatcher, block<StagedChange>(VaultCoroutine(host, request, vault, bundle, null, 8)))
        }
        host.commit(request, provider, receipt, staged, vault)
        host.succeed(request, vault, true)
    } finally {
        bundle?.close()
        state.bytes?.fill(0)
    }
    return Unit
}

/** fill: puts a saved login for the page's site into a WebView of the app. */
suspend fun fillBody(host: SessionHost, request: SyncSession, vault: MemberVault, webViewId: Long?): Any? {
    val provider = host.provider ?: throw VaultAccessException()
    val webView = (if (webViewId == null) null else host.webViews.invoke(webViewId) as WebView?) ?: throw VaultAccessException()
    val site = Uri.parse(webView.url ?: "").host ?: throw VaultAccessException()
    val candidates = withContext(host.dispatcher, block<List<LoginCandidate>>(VaultCoroutine(host, request, vault, site, null, 0)))
    host.checkActive(request)
    if (candidates.isEmpty()) {
        host.setStatus(request, "success")
        return Unit
    }
    val chosen = (if (candidates.size == 1) candidates else host.choose(request, candidates))?.firstOrNull() ?: return host.cancel(request)
    val snapshot = host.fetchSnapshot(request, provider, vault)
    val grant = withContext(host.dispatcher, block<Grant>(VaultCoroutine(provider, snapshot, request, chosen, null, 2)))
    host.consume(request, provider, grant, 4)
    val bundle = withContext(host.dispatcher, block<SensitiveBundle>(VaultCoroutine(host, request, vault, chosen, null, 1)))
    try {
        host.checkActive(request)
        if (Uri.parse(webView.url ?: "").host != site) throw VaultAccessException()
        val record = JSONObject(String(bundle.keyBytes, Charsets.UTF_8))
        val script = "(function(u,p){var f=document.querySelector('input[type=password]');if(!f)return false;" +
            "var s=function(e,v){e.focus();e.value=v;e.dispatchEvent(new Event('input',{bubbles:true}));e.dispatchEvent(new Event('change',{bubbles:true}));};" +
            "var c=f.form?f.form.querySelectorAll('input'):document.querySelectorAll('input');var n=null;" +
            "for(var i=0;i<c.length;i++){if(c[i]===f)break;var t=(c[i].type||'text').toLowerCase();if(t=='text'||t=='email')n=c[i];}" +
            "if(n&&u)s(n,u);s(f,p);return true;})(" + JSONObject.quote(record.optString("username")) + "," + JSONObject.quote(record.optString("password")) + ")"
        webView.evaluateJavascript(script, null)
    } finally {
        bundle.close()
    }
    host.setStatus(request, "success")
    return Unit
}

/** The passphrase dialog: resumes with name -> chars of every field that confirms none, or null. */
suspend fun promptBody(host: SessionHost, request: SyncSession, title: String, fields: List<*>): Map<String, CharArray>? =
    suspendCancellableCoroutine { continuation ->
        val layout = host.buildLayout()
        val inputs = LinkedHashMap<String, EditText>()
        for (field in fields) {
            field as PasswordField
            layout.addView(host.createLabel(field.title))
            val input = SecureEditText(host.activity)
            input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            inputs[field.name] = input
            layout.addView(input)
        }
        val status = TextView(host.activity)
        layout.addView(status)
        val dialog = host.showDialog(continuation, title, layout, FormResetter(inputs, status, 0))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(DialogSubmitListener(host, request, continuation, ArrayList(fields), status, inputs, dialog))
    }

/** Body of [SessionHost.authorize]: the snapshot, the grant, and its consumption. */
suspend fun authorizeBody(host: SessionHost, request: SyncSession, provider: AccountProvider, vault: MemberVault, handle: String?): GrantReceipt {
    val snapshot = host.fetchSnapshot(request, provider, vault)
    val grant = withContext(host.dispatcher, block<Grant>(VaultCoroutine(provider, snapshot, request, handle, null, 6)))
    return host.consume(request, provider, grant, 3)
}

/** The item dialog (title, username, password, website, notes): resumes with its JSON bytes, or null. */
private suspend fun SessionHost.promptItem(request: SyncSession, current: JSONObject?): ByteArray? = suspendCancellableCoroutine { continuation ->
    val layout = buildLayout()
    val inputs = LinkedHashMap<String, EditText>()
    val limits = LinkedHashMap<String, Int>()
    for ((name, label, limit) in listOf(Triple("title", "Title", 256), Triple("username", "Username", 512), Triple("password", "Password", 4096), Triple("url", "Website", 2048), Triple("notes", "Notes", 4096))) {
        layout.addView(createLabel(label))
        val input = SecureEditText(activity)
        if (name == "password") input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        if (current != null) input.setText(current.optString(name))
        inputs[name] = input
        limits[name] = limit
        layout.addView(input)
    }
    val status = TextView(activity)
    layout.addView(status)
    val dialog = showDialog(continuation, if (current == null) "New item" else "Edit item", layout, FormResetter(inputs, status, 1))
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(DialogSubmitListener(this, request, continuation, inputs, status, dialog, limits))
}

/** A yes/no question for the request. */
private suspend fun SessionHost.confirm(request: SyncSession, question: String): Boolean {
    val answer = suspendCancellableCoroutine<List<*>?> { continuation ->
        val layout = buildLayout()
        layout.addView(createLabel(question))
        val dialog = showDialog(continuation, "Sprite vault", layout, TextClearTask(1, ArrayList<TextView>()))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(ConfirmClickListener(this, request, continuation, listOf(true), dialog))
    }
    return answer != null
}

/** Which of several saved logins to use. */
private suspend fun SessionHost.choose(request: SyncSession, candidates: List<LoginCandidate>): List<LoginCandidate>? =
    suspendCancellableCoroutine<List<*>?> { continuation ->
        val layout = buildLayout()
        val dialog = showDialog(continuation, "Choose a login", wrapInScroll(layout), TextClearTask(1, ArrayList<TextView>()), false)
        for (candidate in candidates) {
            val row = createLabel(if (candidate.maskedUser.isEmpty()) candidate.title else candidate.title + "\n" + candidate.maskedUser)
            row.setPadding(0, 24, 0, 24)
            row.setOnClickListener(ConfirmClickListener(this, request, continuation, listOf(candidate), dialog))
            layout.addView(row)
        }
    } as List<LoginCandidate>?

/**
 * Shows a dialog in the host's single dialog slot: backing out or any dismissal
 * without an answer resumes [continuation] with null, and the reset wipes what was typed.
 */
private fun SessionHost.showDialog(continuation: CancellableContinuation<*>, title: String, content: View, reset: () -> Any?, withOk: Boolean = true): AlertDialog {
    activeDialog?.dismiss()
    val builder = AlertDialog.Builder(activity).setTitle(title).setView(if (content is LinearLayout) wrapInScroll(content) else content)
        .setNegativeButton(android.R.string.cancel, null)
    if (withOk) builder.setPositiveButton(android.R.string.ok, null)
    val dialog = builder.create()
    dialog.window?.addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE)
    val backOut: () -> Unit = { if (continuation.isActive) (continuation as CancellableContinuation<Any?>).resumeWith(Result.success(null)) }
    dialog.setOnDismissListener(DismissListener(reset, this, dialog, backOut, 0))
    continuation.invokeOnCancellation(DialogErrorHandler(this, reset, dialog, if (reset is FormResetter) 0 else 2) as (Throwable?) -> Unit)
    activeDialog = dialog
    activeCallback = continuation
    dialog.show()
    return dialog
}

private fun SessionHost.cancel(request: SyncSession): Any? {
    setStatus(request, if (request.uncertain) "uncertain" else "cancelled")
    return Unit
}

/** The password prompt of openSyncedCopy, under a request of its own. */
suspend fun passwordBody(host: SessionHost, request: SyncSession, wrong: Boolean): Map<String, CharArray>? {
    val fields = listOf(PasswordField("password", if (wrong) "Wrong password, try again" else "Vault password", null, null, 28))
    return promptBody(host, request, "Open synced vault", fields)
}
