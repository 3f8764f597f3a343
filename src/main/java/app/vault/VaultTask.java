package app.vault;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function0;
import system.util.SystemHelper;

/**
 * The record work MemberVault runs under its store lock, by kind: 0 opens a record for view, edit
 * or delete, 1 changes the master password, 2 exports the encrypted backup file, 3 writes a record
 * (a new one when no bundle is given). Each checks the request before and after the slow steps.
 */
public final class VaultTask implements Function0<Object> {
    public final int kind;
    public final Function0 check;
    public final MemberVault vault;
    public final Object first;
    public final Object second;
    public final Object third;

    public VaultTask(Function0 check, MemberVault vault, Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.check = check;
        this.vault = vault;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0:
                    return open((String) this.first, (String) this.second, (VaultAccess) this.third);
                case 1:
                    return changePassword((String) this.first, (char[]) this.second, (char[]) this.third);
                case 2:
                    return exportBackup((String) this.first, (char[]) this.second, (char[]) this.third);
                default:
                    return write((String) this.first, (byte[]) this.second, (SensitiveBundle) this.third);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** The records of the current generation, opened with the unlocked root key. */
    private LinkedHashMap readRecords(VaultManifest manifest, byte[] rootKey) {
        byte[] plain = SystemHelper.decryptAesGcm(rootKey, this.vault.readPacket(manifest), this.vault.payloadAad(manifest.vaultId, manifest.rootEpoch, manifest.packetId, manifest.generation));
        try {
            return MemberVault.decodeRecords(plain);
        } finally {
            Arrays.fill(plain, (byte) 0);
        }
    }

    private static void wipe(LinkedHashMap records) {
        Iterator it = records.values().iterator();
        while (it.hasNext()) {
            Arrays.fill((byte[]) it.next(), (byte) 0);
        }
    }

    private SensitiveBundle open(String caller, String handle, VaultAccess mode) {
        MemberVault vault = this.vault;
        VaultSync.requireUnlocked(this.check);
        vault.ensureIdle();
        VaultSync.requireValidName(caller);
        VaultManifest manifest = vault.requireReadyManifest();
        LinkedHashMap records = readRecords(manifest, vault.sessionKey(manifest));
        try {
            byte[] record = (byte[]) records.get(handle);
            if (record == null) {
                VaultSync.throwFailure(KeyErrorType.INVALID_STATE);
            }
            VaultSync.requireUnlocked(this.check);
            // Only one record is open at a time; the bundle is bound to this mode, head and caller.
            SensitiveBundle previous = vault.activeBundle;
            if (previous != null) {
                previous.close();
            }
            SensitiveBundle bundle = new SensitiveBundle(caller, Arrays.copyOf(record, record.length), handle, mode, manifest.head(), this.check);
            vault.activeBundle = bundle;
            vault.openBundles.add(bundle);
            return bundle;
        } finally {
            wipe(records);
        }
    }

    private StagedChange write(String invocationId, byte[] payload, SensitiveBundle bundle) throws Exception {
        MemberVault vault = this.vault;
        VaultSync.requireUnlocked(this.check);
        vault.ensureIdle();
        VaultSync.requireValidName(invocationId);
        VaultManifest manifest = vault.requireReadyManifest();
        String handle;
        if (bundle == null) {
            handle = VaultSync.newId();
        } else {
            vault.checkBundle(bundle, VaultAccess.EDIT, manifest, invocationId);
            handle = bundle.packetId;
        }
        byte[] rootKey = vault.sessionKey(manifest);
        LinkedHashMap records = readRecords(manifest, rootKey);
        try {
            byte[] previous = (byte[]) records.put(handle, Arrays.copyOf(payload, payload.length));
            // A new record needs a fresh handle; an edited one must still be there.
            if ((previous == null) != (bundle == null)) {
                VaultSync.throwFailure(bundle == null ? KeyErrorType.INTEGRITY : KeyErrorType.INVALID_STATE);
            }
            if (previous != null) {
                Arrays.fill(previous, (byte) 0);
            }
            return MemberVault.stageChange(vault, manifest, records, rootKey, manifest.vaultId, manifest.rootEpoch, manifest.passwordSlot, manifest.biometric, invocationId, "write", this.check, null, 2048);
        } finally {
            wipe(records);
        }
    }

    /** A new root key under the next epoch, wrapped by the new password; no biometric slot survives. */
    private StagedChange changePassword(String invocationId, char[] newPassword, char[] oldPassword) throws Exception {
        MemberVault vault = this.vault;
        VaultSync.requireUnlocked(this.check);
        vault.ensureIdle();
        VaultSync.requireValidName(invocationId);
        VaultSync.requirePasswordLength(newPassword);
        VaultManifest manifest = vault.requireReadyManifest();
        vault.closeSessions();
        byte[] oldKey = vault.unwrapRootKey(manifest, oldPassword);
        byte[] rootKey = new byte[32];
        LinkedHashMap records = null;
        try {
            records = readRecords(manifest, oldKey);
            if (manifest.rootEpoch == Long.MAX_VALUE) {
                VaultSync.throwFailure(KeyErrorType.CAPACITY);
            }
            long nextEpoch = manifest.rootEpoch + 1;
            new SecureRandom().nextBytes(rootKey);
            PasswordSlot slot = vault.createPasswordSlot(newPassword, rootKey, manifest.vaultId, nextEpoch);
            VaultSync.requireUnlocked(this.check);
            return MemberVault.stageChange(vault, manifest, records, rootKey, manifest.vaultId, nextEpoch, slot, null, invocationId, "changePassword", this.check, null, 3072);
        } finally {
            Arrays.fill(oldKey, (byte) 0);
            Arrays.fill(rootKey, (byte) 0);
            if (records != null) {
                wipe(records);
            }
        }
    }

    /**
     * The backup file: frame(payload, {"core":core,"wrapped":wrap}), where the data key is wrapped
     * under Argon2id of the backup password and seals the records; both bind the core header.
     */
    private byte[] exportBackup(String invocationId, char[] backupPassword, char[] masterPassword) throws Exception {
        MemberVault vault = this.vault;
        VaultSync.requireUnlocked(this.check);
        vault.ensureIdle();
        VaultSync.requireValidName(invocationId);
        VaultSync.requirePasswordLength(backupPassword);
        VaultManifest manifest = vault.requireReadyManifest();
        byte[] rootKey = vault.unwrapRootKey(manifest, masterPassword);
        LinkedHashMap records = null;
        byte[] encoded = null;
        byte[] derived = null;
        byte[] dataKey = new byte[32];
        try {
            records = readRecords(manifest, rootKey);
            encoded = MemberVault.encodeRecords(records);
            SecureRandom random = new SecureRandom();
            byte[] salt = new byte[16];
            random.nextBytes(salt);
            random.nextBytes(dataKey);
            String core = MemberVault.backupHeaderJson(VaultSync.newId(), vault.accountDigest, vault.scopeKey.deviceId, manifest.vaultId, manifest.rootEpoch, manifest.head(), records.size(), Base64.encodeToString(salt, Base64.NO_WRAP));
            derived = SystemHelper.argon2Hash(backupPassword, salt, "argon2id-v19-m65536-t3-p4-l32");
            String wrapped = Base64.encodeToString(SystemHelper.encryptAesGcm(derived, dataKey, VaultSync.utf8Bytes("sprite-vault/2/backup-wrap/".concat(core))), Base64.NO_WRAP);
            byte[] payload = SystemHelper.encryptAesGcm(dataKey, encoded, VaultSync.utf8Bytes("sprite-vault/2/backup-data/".concat(core)));
            VaultSync.requireUnlocked(this.check);
            return MemberVault.frame(payload, "{\"core\":" + core + ",\"wrapped\":\"" + wrapped + "\"}");
        } finally {
            Arrays.fill(rootKey, (byte) 0);
            Arrays.fill(dataKey, (byte) 0);
            if (derived != null) {
                Arrays.fill(derived, (byte) 0);
            }
            if (encoded != null) {
                Arrays.fill(encoded, (byte) 0);
            }
            if (records != null) {
                wipe(records);
            }
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
