/*
 * Keeps a set of named byte records in an encrypted, journaled store on disk, with one directory
 * per scope under the app's no-backup files, named by a digest of the scope's parts. manifest.json
 * names the current sealed packet of records and holds a password slot, and optionally a biometric
 * slot, each wrapping the 32-byte root key that seals the packet. The ownership markers, key
 * aliases, journal and AAD strings built here all carry the scope digest. stageChange writes a
 * journal, an ownership marker, the packet and a candidate manifest, in that order;
 * completeJournal then promotes the candidate and deletes what the old manifest owned. While a
 * journal exists, currentManifest refuses to run, and the synchronized entry points other than
 * close go through withStoreLock, which serializes work with a file lock, maps failures to
 * VaultException kinds and drops cached keys and sessions on any failure.
 */
package app.vault;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.UserNotAuthenticatedException;
import android.system.Os;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;

import org.json.JSONObject;

import system.util.SystemHelper;

/**
 * Holds the store paths for one scope plus the in-memory unlock state: a cached root key session,
 * a keystore cipher session and the open record bundles. resetState and closeSessions tear this
 * state down.
 */
public final class MemberVault implements AutoCloseable {

    /**
     * Accepts exactly 64 lowercase hex characters; parseManifest uses matches, so the whole
     * packetDigest must fit the pattern, not just part of it.
     */
    public static final kotlin.text.Regex LOG_TAGS = new kotlin.text.Regex("[0-9a-f]{64}");

    public static final kotlin.text.Regex UUID_PATTERN = new kotlin.text.Regex("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");

    /**
     * The head that currentManifest demands the stored manifest still has, otherwise it fails with
     * UNCERTAIN. stageChange and resetState set it to null.
     */
    public HeadRecord expectedHead;

    /**
     * Validity check saved by the last stageChange for the change it staged; resetState drops it.
     */
    public CachedValidityCheck stagedCheck;

    /**
     * Whether the last staging kept key sessions open, which is the case when bit 0x400 of its
     * defaults was clear.
     */
    public boolean stagedKeepsSession;

    /**
     * Set only by close; after that, withStoreLock refuses every action with LOCKED.
     */
    public boolean closed;

    /**
     * Set when a KeyPermanentlyInvalidatedException reaches withStoreLock. completeJournal clears
     * it unless the finished change kept the same non-null biometric slot id.
     */
    public boolean keyInvalidated;

    /**
     * Cached root key plus the head, epoch and deadline it is valid for; sessionKey hands out the
     * key only while all three still match.
     */
    public KeySession keySession;

    /**
     * Keystore cipher in use; ensureIdle refuses with LOCKED while it is set, and
     * checkCipherSession accepts only this exact instance.
     */
    public KeyedCipherState cipherSession;

    /**
     * The one bundle checkBundle will accept, compared by identity; stageChange and closeSessions
     * close it and set it to null.
     */
    public SensitiveBundle activeBundle;

    /**
     * Supplies the five identity strings that the constructor checks and digests.
     */
    public final ScopeKey scopeKey;

    /** The same scope key, under the name the sync coroutines read. */
    public final ScopeKey config;

    /**
     * Bundles that closeSessions closes and then forgets; the raw list holds SensitiveBundle
     * items.
     */
    public final ArrayList openBundles;

    /**
     * Digest of endpoint, member, household and installation ids without the device id, so it is
     * the same on every device of one account; exportBackup stores it in the backup header.
     */
    public final String accountDigest;

    /**
     * Digest of all five parts including the device id. It names both store directories and enters
     * the AAD strings, ownership markers, key aliases and the journal's scope field, so data
     * written here only verifies under this exact scope.
     */
    public final String scopeDigest;

    /**
     * Old-layout directory; it is never created here, only inspected by hasLegacyData.
     */
    public final File legacyDir;

    /**
     * Directory that storeFile confines every store file name to; the constructor creates it.
     */
    public final File storeDir;

    public MemberVault(Context context, ScopeKey scopeKey) {
        try {
            this.scopeKey = scopeKey;
            this.config = scopeKey;
            openBundles = new ArrayList<>();
            // API 30 is needed for KeyGenParameterSpec.Builder.setUserAuthenticationParameters,
            // which createBiometricKey calls, so older systems fail with UNAVAILABLE.
            if (Build.VERSION.SDK_INT < 30) {
                VaultSync.throwFailure(KeyErrorType.UNAVAILABLE);
                throw null;
            }
            // The device id is added separately so that the account digest can leave it out while
            // the scope digest includes it.
            List parts = kotlin.collections.CollectionsKt.listOf(new String[]{scopeKey.endpoint, scopeKey.memberId, scopeKey.householdId, scopeKey.installationId});
            List allParts = kotlin.collections.CollectionsKt.plus(parts, scopeKey.deviceId);
            // Each of the five parts must be non-blank and at most 2048 characters, otherwise
            // construction fails with INVALID_STATE before any directory is touched.
            if (!allParts.isEmpty()) {
                Iterator it = allParts.iterator();
                while (it.hasNext()) {
                    String part = (String) it.next();
                    if (kotlin.text.StringsKt.isBlank(part) || part.length() > 2048) {
                        VaultSync.throwFailure(KeyErrorType.INVALID_STATE);
                        throw null;
                    }
                }
            }
            // Each part passes through ValueConverter(1), the results are joined with no
            // separator, prefix or postfix, and the UTF-8 bytes are fingerprinted.
            this.accountDigest = VaultSync.fingerprint(VaultSync.utf8Bytes(kotlin.collections.CollectionsKt.joinToString(parts, "", "", "", -1, "...", new ValueConverter(1))));
            this.scopeDigest = VaultSync.fingerprint(VaultSync.utf8Bytes(kotlin.collections.CollectionsKt.joinToString(kotlin.collections.CollectionsKt.plus(parts, this.scopeKey.deviceId), "", "", "", -1, "...", new ValueConverter(1))));
            // The root path is canonicalized first, so the later checks that compare canonical and
            // absolute paths only trip on links or odd names below this point.
            File root = new File(context.getNoBackupFilesDir().getCanonicalFile(), "sprite_member_vault");
            VaultSync.ensureDir(root);
            this.legacyDir = new File(new File(root, "v1"), this.scopeDigest);
            // If any component below the root resolves elsewhere through a link, the canonical
            // path differs from the absolute one and construction fails with INTEGRITY.
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.legacyDir.getCanonicalFile(), this.legacyDir.getAbsoluteFile())) {
                VaultSync.throwFailure(KeyErrorType.INTEGRITY);
                throw null;
            }
            File versionDir = new File(root, "v2");
            VaultSync.ensureDir(versionDir);
            this.storeDir = new File(versionDir, this.scopeDigest);
            VaultSync.ensureDir(this.storeDir);
        } catch (Throwable undeclared$) {
            throw sneakyThrow(undeclared$);
        }
    }

    /**
     * Accepts only a key whose material cannot be exported (getEncoded is null) and that is
     * 256-bit and requires user authentication. It also requires a validity of -1 or 0 seconds,
     * meaning authentication for each use, strong biometric as the authentication type (2), a key
     * generated inside the keystore (origin 1), and encrypt plus decrypt purposes (3).
     */
    public static void verifyBiometricKey(SecretKey secretKey) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
        KeyInfo keyInfo = (KeyInfo) SecretKeyFactory.getInstance("AES", "AndroidKeyStore").getKeySpec(secretKey, KeyInfo.class);
        if (secretKey.getEncoded() == null && keyInfo.getKeySize() == 256 && keyInfo.isUserAuthenticationRequired()) {
            int validitySeconds = keyInfo.getUserAuthenticationValidityDurationSeconds();
            if (-1 <= validitySeconds && validitySeconds < 1
                    && keyInfo.getUserAuthenticationType() == 2 && keyInfo.getOrigin() == 1 && keyInfo.getPurposes() == 3) {
                // The block mode and padding sets must equal exactly {GCM} and {NoPadding}; a key
                // that also allows another mode fails.
                if (kotlin.collections.ArraysKt.toSet(keyInfo.getBlockModes()).equals(kotlin.collections.SetsKt.setOf("GCM"))) {
                    if (kotlin.collections.ArraysKt.toSet(keyInfo.getEncryptionPaddings()).equals(kotlin.collections.SetsKt.setOf("NoPadding"))) {
                        return;
                    }
                }
            }
        }
        // Reached when any property check fails; the result is UNAVAILABLE rather than INTEGRITY.
        VaultSync.throwFailure(KeyErrorType.UNAVAILABLE);
    }

    /**
     * Strict manifest parser. An empty manifest is only valid as one exact literal text. A ready
     * manifest needs exactly nine top-level keys, a password object of exactly four keys using one
     * of the two accepted kdf strings, and optionally a biometric object of exactly two keys. A
     * missing biometric key still counts as none, but it then leaves only eight keys, so it fails
     * the count.
     */
    public static VaultManifest parseManifest(String str) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            if (jSONObject.getInt("schema") != 2) {
                VaultSync.throwFailure(KeyErrorType.INTEGRITY);
                return null;
            }
            long generation = jSONObject.getLong("generation");
            // Generation 0 must be the exact byte-for-byte literal, so whitespace, key order or
            // extra fields make even an empty manifest fail with INTEGRITY.
            if (generation == 0) {
                if (str.equals("{\"schema\":2,\"generation\":0,\"state\":\"empty\"}")) {
                    return new VaultManifest();
                }
                VaultSync.throwFailure(KeyErrorType.INTEGRITY);
                return null;
            }
            // Rejects negative generations as well as any state other than ready.
            if (generation < 1 || jSONObject.length() != 9 || !kotlin.jvm.internal.Intrinsics.areEqual(jSONObject.getString("state"), "ready")) {
                VaultSync.throwFailure(KeyErrorType.INTEGRITY);
                return null;
            }
            String vaultId = jSONObject.getString("vaultId");
            VaultSync.checkId(vaultId);
            long rootEpoch = jSONObject.getLong("rootEpoch");
            if (rootEpoch < 1) {
                VaultSync.throwFailure(KeyErrorType.INTEGRITY);
                return null;
            }
            JSONObject passwordObject = jSONObject.getJSONObject("password");
            String kdf = passwordObject.getString("kdf");
            if (passwordObject.length() != 4 || (!kotlin.jvm.internal.Intrinsics.areEqual(kdf, "argon2id-v19-m65536-t3-p4-l32") && !kotlin.jvm.internal.Intrinsics.areEqual(kdf, "argon2id-v19-m65536-t3-p4-l32+keystore-hmac-pepper-v1"))) {
                VaultSync.throwFailure(KeyErrorType.INTEGRITY);
                return null;
            }
            String passwordId = passwordObject.getString("id");
            VaultSync.checkId(passwordId);
            String salt = passwordObject.getString("salt");
            String wrapped = passwordObject.getString("wrapped");
            PasswordSlot passwordSlot = new PasswordSlot(passwordId, salt, wrapped, kdf);
            // The decoded bytes are discarded; these calls run only for decodeBase64's validation
            // against the expected lengths of 16 and 60 bytes. 60 is the 32-byte root key plus the
            // same 28 bytes that readPacket allows above the record cap.
            VaultSync.decodeBase64(16, salt);
            VaultSync.decodeBase64(60, wrapped);
            BioSlot bioSlot = null;
            if (!jSONObject.isNull("biometric")) {
                JSONObject biometricObject = jSONObject.getJSONObject("biometric");
                if (biometricObject.length() != 2) {
                    VaultSync.throwFailure(KeyErrorType.INTEGRITY);
                    return null;
                }
                String bioId = biometricObject.getString("id");
                VaultSync.checkId(bioId);
                String bioWrapped = biometricObject.getString("wrapped");
                bioSlot = new BioSlot(bioId, bioWrapped);
                VaultSync.decodeBase64(60, bioWrapped);
            }
            String packetId = jSONObject.getString("packetId");
            VaultSync.checkId(packetId);
            String packetDigest = jSONObject.getString("packetDigest");
            if (!LOG_TAGS.matches(packetDigest)) {
                VaultSync.throwFailure(KeyErrorType.INTEGRITY);
                return null;
            }
            // Only the fields read above reach the object, so the round-trip check below rejects
            // anything the parser would otherwise have tolerated, such as other spacing or
            // ordering.
            VaultManifest vaultManifest = new VaultManifest(generation, vaultId, rootEpoch, passwordSlot, bioSlot, packetId, packetDigest);
            // The manifest must serialize back to exactly the stored text.
            if (vaultManifest.toJson().equals(str)) {
                return vaultManifest;
            }
            VaultSync.throwFailure(KeyErrorType.INTEGRITY);
            return null;
        } catch (Throwable undeclared$) {
            throw sneakyThrow(undeclared$);
        }
    }

    /**
     * Reads a regular file of 1 to maxLength bytes and returns its bytes. A missing file, a
     * directory or an empty file fails with INTEGRITY.
     */
    public static byte[] readBounded(File file, int maxLength) {
        try {
            if (!file.isFile()) {
                VaultSync.throwFailure(KeyErrorType.INTEGRITY);
                return null;
            }
            long length = file.length();
            if (1 > length || length > maxLength) {
                VaultSync.throwFailure(KeyErrorType.INTEGRITY);
                return null;
            }
            FileInputStream fileInputStream = new FileInputStream(file);
            byte[] byteArray;
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int total = 0;
                while (true) {
                    // Each read asks for at most the remaining allowance plus one byte. With
                    // maxLength 16384, once total reaches 16384 the next read asks for one byte,
                    // and if the file grew after the length check, total becomes 16385 and the
                    // read fails with INTEGRITY.
                    int read = fileInputStream.read(buffer, 0, Math.min(8192, (maxLength + 1) - total));
                    if (read == -1) {
                        break;
                    }
                    total += read;
                    if (total > maxLength) {
                        throw new VaultException(KeyErrorType.INTEGRITY);
                    }
                    byteArrayOutputStream.write(buffer, 0, read);
                }
                byteArray = byteArrayOutputStream.toByteArray();
            } catch (Throwable th) {
                // Closes the stream on failure without hiding the original exception.
                kotlin.io.CloseableKt.closeFinally(fileInputStream, th);
                throw th;
            }
            fileInputStream.close();
            return byteArray;
        } catch (Throwable undeclared$) {
            throw sneakyThrow(undeclared$);
        }
    }

    /**
     * Builds the backup header by plain concatenation in a fixed key order. Only sourceDevice goes
     * through JSONObject.quote, so every other string must already be valid inside JSON quotes.
     * The kdf is always the plain argon2id string without pepper, so a backup can be opened from
     * its password and salt alone.
     */
    public static String backupHeaderJson(String backupId, String owner, String sourceDevice, String vaultId, long rootEpoch, HeadRecord headRecord, int recordCount, String salt) {
        String quotedDevice = JSONObject.quote(sourceDevice);
        long generation = headRecord.generation;
        String head = headRecord.manifestDigest;
        StringBuilder builder = new StringBuilder().append("{\"schema\":2,\"kind\":\"sprite-encrypted-backup\",\"backupId\":\"").append(backupId)
                .append("\",\"owner\":\"").append(owner).append("\",\"sourceDevice\":");
        builder.append(quotedDevice).append(",\"vaultId\":\"").append(vaultId).append("\",\"rootEpoch\":");
        builder.append(rootEpoch);
        builder.append(",\"generation\":");
        builder.append(generation);
        builder.append(",\"head\":\"");
        builder.append(head);
        builder.append("\",\"recordCount\":");
        builder.append(recordCount);
        builder.append(",\"kdf\":\"argon2id-v19-m65536-t3-p4-l32\",\"salt\":\"");
        return builder.append(salt).append("\"}").toString();
    }

    public static byte[] deriveWrappingKey(char[] password, byte[] salt, String kdf) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        // Always runs argon2id with the plain parameter string; the peppered variant differs only
        // in the HMAC step below.
        byte[] derived = SystemHelper.argon2Hash(password, salt, "argon2id-v19-m65536-t3-p4-l32");
        if (kotlin.jvm.internal.Intrinsics.areEqual(kdf, "argon2id-v19-m65536-t3-p4-l32")) {
            // The plain variant returns the argon2 output itself, so the caller owns it and must
            // wipe it, as unwrapRootKey does in its finally block.
            return derived;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(kdf, "argon2id-v19-m65536-t3-p4-l32+keystore-hmac-pepper-v1")) {
            // Any kdf string other than the two known ones stops here.
            throw new IllegalStateException("Check failed.");
        }
        try {
            // The HMAC result is returned, and the intermediate argon2 output has its first 32
            // bytes zeroed whether or not the HMAC succeeds.
            return PepperHasher.INSTANCE.hmacWithPepper(derived);
        } finally {
            Arrays.fill(derived, 0, 32, (byte) 0);
        }
    }

    // Bit 0x400 of defaults drops the session after staging, bit 0x800 starts a fresh transaction.
    public static StagedChange stageChange(MemberVault memberVault, VaultManifest vaultManifest, Map map, byte[] rootKey, String vaultId, long rootEpoch, PasswordSlot passwordSlot, BioSlot bioSlot, String invocationId, String kind, kotlin.jvm.functions.Function0 check, JournalEntry journalEntry, int defaults) throws VaultException, IOException {
        // setup passes 3072, which is 0x400 plus 0x800, so it drops sessions after staging and
        // always starts a new transaction id.
        boolean keepSession = (defaults & 1024) == 0;
        if ((defaults & 2048) != 0) {
            journalEntry = null;
        }
        // The same wrapper is checked again before the writes and is also handed to each
        // UnitAction, so a check that starts failing stops the sequence between file writes.
        CachedValidityCheck cachedValidityCheck = new CachedValidityCheck(check, keepSession, memberVault, vaultManifest, rootEpoch);
        VaultSync.requireUnlocked(cachedValidityCheck);
        // At Long.MAX_VALUE the next generation would overflow, so the change fails with CAPACITY
        // before anything is written.
        if (vaultManifest.generation == Long.MAX_VALUE) {
            VaultSync.throwFailure(KeyErrorType.CAPACITY);
            return null;
        }
        String packetId = VaultSync.newId();
        // A fresh packet id must not match any packet, marker or pending file already present; a
        // collision fails with INTEGRITY instead of overwriting.
        if (memberVault.packetFile(packetId).exists() || memberVault.packetOwnedFile(packetId).exists() || memberVault.storeFile(packetId.concat(".packet.pending")).exists() || memberVault.storeFile(packetId.concat(".packet.owned.pending")).exists()) {
            VaultSync.throwFailure(KeyErrorType.INTEGRITY);
            return null;
        }
        byte[] encoded = encodeRecords(map);
        long nextGeneration = vaultManifest.generation + 1;
        byte[] sealed;
        try {
            // The AAD binds scope, vault id, epoch, packet id and the next generation, so the
            // packet only decrypts under the manifest written for it. readPacket's callers rebuild
            // the same string. The plain encoding is zeroed even if encryption throws.
            sealed = SystemHelper.encryptAesGcm(rootKey, encoded, memberVault.payloadAad(vaultId, rootEpoch, packetId, nextGeneration));
        } finally {
            Arrays.fill(encoded, 0, encoded.length, (byte) 0);
        }
        // The new manifest records the fingerprint of the sealed bytes, which readPacket later
        // compares before decrypting.
        VaultManifest vaultManifest2 = new VaultManifest(nextGeneration, vaultId, rootEpoch, passwordSlot, bioSlot, packetId, VaultSync.fingerprint(sealed));
        // When continuing a given journal entry, its transaction id and new biometric id are
        // carried over; otherwise a new transaction starts with no biometric id.
        String transactionId = journalEntry != null ? journalEntry.transactionId : VaultSync.newId();
        JournalEntry journalEntry2 = new JournalEntry(transactionId, invocationId, kind, vaultManifest, vaultManifest2, packetId, journalEntry != null ? journalEntry.newBioId : null);
        // Validation runs before any file is written, so a change that breaks the kind's rules
        // leaves the store untouched.
        MemberVault.validateJournal(journalEntry2);
        VaultSync.requireUnlocked(cachedValidityCheck);
        UnitAction unitAction = new UnitAction(cachedValidityCheck, 0);
        MemberVault.validateJournal(journalEntry2);
        // Write order matters. The journal comes first, so an interruption at any later step
        // leaves a journal that checkNoJournal reports and completeJournal can act on. The marker
        // precedes the packet because deletePacket refuses a packet without one, and the packet
        // precedes the candidate so the candidate never names a missing packet.
        memberVault.writeAtomically(memberVault.storeFile("journal.json"), VaultSync.utf8Bytes(memberVault.journalJson(journalEntry2)), unitAction);
        memberVault.writeAtomically(memberVault.packetOwnedFile(packetId), memberVault.ownershipMarker("packet", packetId), new UnitAction(cachedValidityCheck, 1));
        memberVault.writeAtomically(memberVault.packetFile(packetId), sealed, new UnitAction(cachedValidityCheck, 2));
        memberVault.writeAtomically(memberVault.candidateFile(journalEntry2), VaultSync.utf8Bytes(vaultManifest2.toJson()), new UnitAction(cachedValidityCheck, 3));
        VaultSync.requireUnlocked(cachedValidityCheck);
        // Any open bundle was read under the old head, so it is closed even when the key session
        // is kept.
        SensitiveBundle bundle = memberVault.activeBundle;
        if (bundle != null) {
            bundle.close();
        }
        memberVault.activeBundle = null;
        if (!keepSession) {
            memberVault.closeSessions();
        }
        memberVault.stagedCheck = cachedValidityCheck;
        memberVault.stagedKeepsSession = keepSession;
        // With a journal on disk, currentManifest already fails; clearing the expected head also
        // makes it fail after that journal is gone until a new head is accepted.
        memberVault.expectedHead = null;
        return new StagedChange(vaultManifest.head(), vaultManifest2.head(), invocationId);
    }

    /**
     * Checks the rules of a journal entry and fails with INTEGRITY when one is broken. When an
     * after manifest is present, its generation must be exactly one more, it must carry the new
     * packet id, which must differ from the old one, and it needs an epoch of at least 1 and a
     * password slot. Each kind then adds its own rules on epoch, password slot and biometric slot.
     * Example: a write from generation 5 at epoch 2 must produce generation 6 at epoch 2 with an
     * equal password slot and an unchanged biometric slot.
     */
    public static void validateJournal(JournalEntry journalEntry) {
        String transactionId = journalEntry.transactionId;
        String kind = journalEntry.kind;
        String newBioId = journalEntry.newBioId;
        VaultSync.checkId(transactionId);
        VaultSync.requireValidName(journalEntry.invocationId);
        String newPacketId = journalEntry.newPacketId;
        if (newPacketId != null) {
            VaultSync.checkId(newPacketId);
        }
        if (newBioId != null) {
            VaultSync.checkId(newBioId);
        }
        VaultManifest vaultManifest = journalEntry.before;
        VaultManifest vaultManifest2 = journalEntry.after;
        long generation = vaultManifest.generation;
        PasswordSlot passwordSlot = vaultManifest.passwordSlot;
        long rootEpoch = vaultManifest.rootEpoch;
        BioSlot bioSlot = vaultManifest.biometric;
        KeyErrorType vaultErrorCode = KeyErrorType.INTEGRITY;
        // The generation check keeps generation + 1 from overflowing, and the kind must be one of
        // the seven known operations.
        if (generation == Long.MAX_VALUE || !kotlin.collections.ArraysKt.toSet(new String[]{"setup", "restoreBackup", "write", "delete", "changePassword", "enableBiometrics", "disableBiometrics"}).contains(kind)) {
            VaultSync.throwFailure(vaultErrorCode);
            return;
        }
        if (vaultManifest2 != null) {
            String afterPacketId = vaultManifest2.packetId;
            PasswordSlot passwordSlot2 = vaultManifest2.passwordSlot;
            long rootEpoch2 = vaultManifest2.rootEpoch;
            BioSlot bioSlot2 = vaultManifest2.biometric;
            if (vaultManifest2.generation != generation + 1 || !kotlin.jvm.internal.Intrinsics.areEqual(afterPacketId, newPacketId) || kotlin.jvm.internal.Intrinsics.areEqual(afterPacketId, vaultManifest.packetId) || rootEpoch2 < 1 || passwordSlot2 == null) {
                VaultSync.throwFailure(vaultErrorCode);
                return;
            }
            // Once a vault exists, a change can never switch to another vault id; from the empty
            // state, any id is allowed.
            if (generation > 0 && !kotlin.jvm.internal.Intrinsics.areEqual(vaultManifest2.vaultId, vaultManifest.vaultId)) {
                VaultSync.throwFailure(vaultErrorCode);
                return;
            }
            int kindHash = kind.hashCode();
            // The hash values are paired with equals checks on restoreBackup, setup and
            // changePassword; a string that only shares a hash falls through to the general rules
            // below.
            if (kindHash != -1268805136) {
                if (kindHash != 109329021) {
                    if (kindHash == 931431019 && kind.equals("changePassword")) {
                        // changePassword needs an existing vault and the epoch raised by exactly
                        // one. It also needs a password slot with a new id and no biometric slot
                        // afterwards, so changing the password always removes biometrics.
                        if (generation == 0 || rootEpoch == Long.MAX_VALUE || rootEpoch2 != rootEpoch + 1 || passwordSlot2.id.equals(passwordSlot != null ? passwordSlot.id : null) || bioSlot2 != null || newBioId != null) {
                            VaultSync.throwFailure(vaultErrorCode);
                            return;
                        }
                        return;
                    }
                } else if (kind.equals("setup")) {
                    // setup and restoreBackup both start from the empty manifest and must produce
                    // epoch 1 with no biometric slot.
                    if (generation != 0 || rootEpoch2 != 1 || bioSlot2 != null || newBioId != null) {
                        VaultSync.throwFailure(vaultErrorCode);
                        return;
                    }
                    return;
                }
            } else if (kind.equals("restoreBackup")) {
                if (generation != 0 || rootEpoch2 != 1 || bioSlot2 != null || newBioId != null) {
                    VaultSync.throwFailure(vaultErrorCode);
                    return;
                }
                return;
            }
            // write, delete and the biometric kinds keep the epoch and the exact password slot, so
            // none of them can re-wrap the root key.
            if (generation == 0 || rootEpoch2 != rootEpoch || !passwordSlot2.equals(passwordSlot)) {
                VaultSync.throwFailure(vaultErrorCode);
                return;
            }
            if (kind.equals("enableBiometrics")) {
                if (bioSlot != null || bioSlot2 == null || !bioSlot2.id.equals(newBioId)) {
                    VaultSync.throwFailure(vaultErrorCode);
                    return;
                }
                return;
            }
            if (kind.equals("disableBiometrics")) {
                if (bioSlot == null || bioSlot2 != null || newBioId != null) {
                    VaultSync.throwFailure(vaultErrorCode);
                    return;
                }
                return;
            }
            // write and delete must leave the biometric slot as it was and carry no new biometric
            // id.
            if (kotlin.jvm.internal.Intrinsics.areEqual(bioSlot2, bioSlot) && newBioId == null) {
                return;
            }
            VaultSync.throwFailure(vaultErrorCode);
            return;
        }
        // Without an after manifest, the only valid entry is the first phase of enabling
        // biometrics: an existing vault, no current biometric slot, a new biometric id and no new
        // packet.
        if (!kind.equals("enableBiometrics") || generation == 0 || bioSlot != null || newBioId == null || newPacketId != null) {
            VaultSync.throwFailure(vaultErrorCode);
        }
    }

    // Record set layout: magic, count, then sorted (name, length, bytes) entries.
    public static LinkedHashMap decodeRecords(byte[] bytes) {
        try {
            // Inputs larger than the most encodeRecords can produce fail with CAPACITY before any
            // parsing.
            if (bytes.length > 4200456) {
                VaultSync.throwFailure(KeyErrorType.CAPACITY);
                return null;
            }
            LinkedHashMap linkedHashMap = new LinkedHashMap<>();
            try {
                DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bytes));
                try {
                    // The first int must be the same constant that encodeRecords writes.
                    if (dataInputStream.readInt() != 1398166066) {
                        throw new VaultException(KeyErrorType.INTEGRITY);
                    }
                    int count = dataInputStream.readInt();
                    // Counts of 0 to 128 are accepted, matching encodeRecords' limit of 128
                    // entries.
                    if (count < 0 || count >= 129) {
                        throw new VaultException(KeyErrorType.CAPACITY);
                    }
                    String previous = "";
                    for (int index = 0; index < count; index++) {
                        String name = dataInputStream.readUTF();
                        VaultSync.checkId(name);
                        // Names must rise strictly in compareTo order, which is the order TreeMap
                        // gives encodeRecords, so duplicates and reordered entries both fail with
                        // INTEGRITY.
                        if (name.compareTo(previous) <= 0) {
                            throw new VaultException(KeyErrorType.INTEGRITY);
                        }
                        int length = dataInputStream.readInt();
                        // A value must be 1 to 32768 bytes and no longer than the bytes left in
                        // the array, so a forged length cannot force a large allocation.
                        if (1 > length || length >= 32769 || length > dataInputStream.available()) {
                            throw new VaultException(KeyErrorType.INTEGRITY);
                        }
                        byte[] value = new byte[length];
                        // The array is placed in the map before it is filled, so if readFully
                        // fails, the catch below still zeroes it.
                        linkedHashMap.put(name, value);
                        dataInputStream.readFully(value);
                        previous = name;
                    }
                    // Any trailing byte after the last entry fails with INTEGRITY, so each valid
                    // record set has one exact encoding.
                    if (dataInputStream.read() != -1) {
                        throw new VaultException(KeyErrorType.INTEGRITY);
                    }
                } catch (Throwable th) {
                    kotlin.io.CloseableKt.closeFinally(dataInputStream, th);
                    throw th;
                }
                dataInputStream.close();
                return linkedHashMap;
            } catch (Throwable th) {
                // On any failure, every value read so far is zeroed before rethrowing, so no
                // partial plaintext leaves this method.
                for (Object item : linkedHashMap.values()) {
                    byte[] value = (byte[]) item;
                    Arrays.fill(value, 0, value.length, (byte) 0);
                }
                throw th;
            }
        } catch (Throwable undeclared$) {
            throw sneakyThrow(undeclared$);
        }
    }

    /**
     * Layout: a constant int, the label's UTF-8 length and bytes, then the body's length and
     * bytes, all with big-endian ints from DataOutputStream.
     */
    public static byte[] frame(byte[] body, String label) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            byte[] labelBytes = VaultSync.utf8Bytes(label);
            dataOutputStream.writeInt(1398161970);
            dataOutputStream.writeInt(labelBytes.length);
            dataOutputStream.write(labelBytes);
            dataOutputStream.writeInt(body.length);
            dataOutputStream.write(body);
        } catch (Throwable th) {
            kotlin.io.CloseableKt.closeFinally(dataOutputStream, th);
            throw th;
        }
        dataOutputStream.close();
        return byteArrayOutputStream.toByteArray();
    }

    public static byte[] encodeRecords(Map map) throws VaultException, IOException {
        try {
            // More than 128 entries fail with CAPACITY, the same limit that decodeRecords
            // enforces.
            if (map.size() > 128) {
                VaultSync.throwFailure(KeyErrorType.CAPACITY);
                return null;
            }
            // The plaintext is built inside a SecureBuffer bounded by the same 4200456 bytes that
            // decodeRecords accepts, and the buffer is wiped after copying out on both the success
            // and failure paths.
            SecureBuffer secureBuffer = new SecureBuffer(4200456, 0);
            byte[] byteArray;
            try {
                DataOutputStream dataOutputStream = new DataOutputStream(secureBuffer);
                try {
                    dataOutputStream.writeInt(1398166066);
                    dataOutputStream.writeInt(map.size());
                    // Iterating a TreeMap copy writes entries in name order, so equal maps encode
                    // to equal bytes, which is the order decodeRecords insists on.
                    for (Object item : new TreeMap(map).entrySet()) {
                        Map.Entry entry = (Map.Entry) item;
                        String name = (String) entry.getKey();
                        byte[] value = (byte[]) entry.getValue();
                        VaultSync.checkId(name);
                        // Empty values and values over 32768 bytes fail with CAPACITY.
                        if (1 > value.length || value.length >= 32769) {
                            throw new VaultException(KeyErrorType.CAPACITY);
                        }
                        // writeUTF writes a two-byte length followed by modified UTF-8, which is
                        // exactly what readUTF expects.
                        dataOutputStream.writeUTF(name);
                        dataOutputStream.writeInt(value.length);
                        dataOutputStream.write(value);
                    }
                } catch (Throwable th) {
                    kotlin.io.CloseableKt.closeFinally(dataOutputStream, th);
                    throw th;
                }
                dataOutputStream.close();
                // The returned copy is plaintext that the caller must zero; stageChange and
                // exportBackup both do.
                byteArray = secureBuffer.toByteArray();
            } catch (Throwable th) {
                secureBuffer.wipe();
                throw th;
            }
            secureBuffer.wipe();
            return byteArray;
        } catch (Throwable undeclared$) {
            throw sneakyThrow(undeclared$);
        }
    }

    /**
     * Reports whether the old-layout directory holds anything besides a lock file. A missing
     * directory gives false. A directory reached through a link, or one that cannot be listed,
     * fails with INTEGRITY.
     */
    public final boolean hasLegacyData() {
        try {
            File legacy = this.legacyDir;
            if (kotlin.jvm.internal.Intrinsics.areEqual(legacy.getCanonicalFile(), legacy.getAbsoluteFile())) {
                if (legacy.exists()) {
                    File[] files = legacy.listFiles();
                    if (files == null) {
                        VaultSync.throwFailure(KeyErrorType.INTEGRITY);
                        return false;
                    }
                    for (File file : files) {
                        if (!kotlin.jvm.internal.Intrinsics.areEqual(file.getName(), "store.lock")) {
                            return true;
                        }
                    }
                }
                return false;
            }
            VaultSync.throwFailure(KeyErrorType.INTEGRITY);
            return false;
        } catch (Throwable undeclared$) {
            throw sneakyThrow(undeclared$);
        }
    }

    /**
     * Serializes a journal entry in one fixed key order. The before and after manifests are
     * embedded as JSON strings holding their own JSON text, so readJournal can parse them again
     * and compare exact text. readJournal requires this output to match the stored file byte for
     * byte.
     */
    public final String journalJson(JournalEntry journalEntry) {
        String transactionId = journalEntry.transactionId;
        String invocationId = journalEntry.invocationId;
        String kind = journalEntry.kind;
        String quotedBefore = JSONObject.quote(journalEntry.before.toJson());
        VaultManifest after = journalEntry.after;
        String quotedBioId = "null";
        String quotedAfter;
        if (after == null || (quotedAfter = JSONObject.quote(after.toJson())) == null) {
            quotedAfter = "null";
        }
        String newPacketId = journalEntry.newPacketId;
        String quotedPacketId;
        if (newPacketId == null || (quotedPacketId = JSONObject.quote(newPacketId)) == null) {
            quotedPacketId = "null";
        }
        String newBioId = journalEntry.newBioId;
        if (newBioId != null) {
            String quoted = JSONObject.quote(newBioId);
            if (quoted != null) {
                quotedBioId = quoted;
            }
        }
        StringBuilder builder = new StringBuilder().append("{\"schema\":2,\"scope\":\"").append(this.scopeDigest)
                .append("\",\"transactionId\":\"").append(transactionId).append("\",\"invocationId\":\"");
        builder.append(invocationId).append("\",\"kind\":\"").append(kind).append("\",\"before\":");
        builder.append(quotedBefore).append(",\"after\":").append(quotedAfter).append(",\"newPacketId\":");
        return builder.append(quotedPacketId).append(",\"newBioId\":").append(quotedBioId).append("}").toString();
    }

    /**
     * Runs the action while holding an exclusive lock on the store's lock file, which keeps other
     * processes out; the synchronized callers serialize threads of this instance. Each failure
     * resets in-memory state before it propagates. VaultExceptions keep their kind, a failed GCM
     * tag becomes INTEGRITY, a permanently invalidated key becomes KEY_INVALIDATED and sets
     * keyInvalidated, missing user authentication becomes AUTH_REQUIRED, and any other Exception
     * becomes UNCERTAIN.
     */
    public final Object withStoreLock(kotlin.jvm.functions.Function0 action) {
        try {
            if (this.closed) {
                VaultSync.throwFailure(KeyErrorType.LOCKED);
                return null;
            }
            try {
                RandomAccessFile randomAccessFile = new RandomAccessFile(storeFile("store.lock"), "rw");
                Object result;
                try {
                    // FileChannel.lock blocks until no other process holds the lock; the lock is
                    // released before the file is closed.
                    FileLock fileLock = randomAccessFile.getChannel().lock();
                    try {
                        result = action.invoke();
                    } catch (Throwable th) {
                        kotlin.jdk7.AutoCloseableKt.closeFinally(fileLock, th);
                        throw th;
                    }
                    kotlin.jdk7.AutoCloseableKt.closeFinally(fileLock, null);
                } catch (Throwable th) {
                    kotlin.io.CloseableKt.closeFinally(randomAccessFile, th);
                    throw th;
                }
                kotlin.io.CloseableKt.closeFinally(randomAccessFile, null);
                return result;
            } catch (OutOfMemoryError e) {
                resetState();
                VaultSync.throwFailure(KeyErrorType.UNAVAILABLE);
                return null;
            } catch (Exception e) {
                if (e instanceof VaultException) {
                    resetState();
                    throw e;
                }
                if (e instanceof AEADBadTagException) {
                    resetState();
                    VaultSync.throwFailure(KeyErrorType.INTEGRITY);
                    return null;
                }
                if (e instanceof KeyPermanentlyInvalidatedException) {
                    this.keyInvalidated = true;
                    resetState();
                    VaultSync.throwFailure(KeyErrorType.KEY_INVALIDATED);
                    return null;
                }
                if (e instanceof UserNotAuthenticatedException) {
                    resetState();
                    VaultSync.throwFailure(KeyErrorType.AUTH_REQUIRED);
                    return null;
                }
                resetState();
                VaultSync.throwFailure(KeyErrorType.UNCERTAIN);
                return null;
            }
        } catch (Throwable undeclared$) {
            throw sneakyThrow(undeclared$);
        }
    }

    /**
     * A missing manifest file means the empty store and gives a default manifest; an existing one
     * must be 1 to 16384 bytes and pass the strict parse.
     */
    public final VaultManifest readManifest() {
        File file = storeFile("manifest.json");
        if (!file.exists()) {
            return new VaultManifest();
        }
        return parseManifest(VaultSync.fromUtf8(readBounded(file, 16384)));
    }

    /**
     * One text line naming scope, kind and id. It is written beside each packet and biometric key,
     * and verifyOwnership compares it byte for byte before anything it names is read or deleted.
     */
    public final byte[] ownershipMarker(String kind, String id) {
        return VaultSync.utf8Bytes(new StringBuilder().append("sprite-vault/2/").append(this.scopeDigest).append("/").append(kind).append("/").append(id).append("\n").toString());
    }

    public final byte[] payloadAad(String vaultId, long rootEpoch, String packetId, long generation) {
        return VaultSync.utf8Bytes(new StringBuilder().append("sprite-vault/2/payload/").append(this.scopeDigest).append("/").append(vaultId).append("/")
                .append(rootEpoch).append("/").append(packetId).append("/").append(generation).toString());
    }

    public final File packetFile(String packetId) {
        return storeFile(packetId + ".packet");
    }

    public final File packetOwnedFile(String packetId) {
        return storeFile(packetId + ".packet.owned");
    }

    /**
     * The AAD includes the salt as its stored Base64 text and the kdf string, so changing either
     * in the manifest makes unwrapping fail the tag check.
     */
    public final byte[] passwordAad(String vaultId, String slotId, String salt, String kdf, long rootEpoch) {
        return VaultSync.utf8Bytes(new StringBuilder().append("sprite-vault/2/password/").append(this.scopeDigest).append("/").append(vaultId).append("/")
                .append(rootEpoch).append("/").append(slotId).append("/").append(kdf).append("/").append(salt).toString());
    }

    /**
     * New slots always use the peppered kdf, with a fresh slot id and a 16-byte random salt. Both
     * salt strings use Base64 flag 2 (no line wrap); the same text is stored and used in the AAD,
     * which unwrapRootKey rebuilds from the stored value. The wrapping key is zeroed whether or
     * not encryption succeeds.
     */
    public final PasswordSlot createPasswordSlot(char[] password, byte[] rootKey, String vaultId, long rootEpoch) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        String slotId = VaultSync.newId();
        byte[] salt = SystemHelper.randomBytes(16);
        byte[] wrappingKey = MemberVault.deriveWrappingKey(password, salt, "argon2id-v19-m65536-t3-p4-l32+keystore-hmac-pepper-v1");
        try {
            String encodedSalt = Base64.encodeToString(salt, 2);
            String aadSalt = Base64.encodeToString(salt, 2);
            String wrapped = Base64.encodeToString(SystemHelper.encryptAesGcm(wrappingKey, rootKey,
                    passwordAad(vaultId, slotId, aadSalt, "argon2id-v19-m65536-t3-p4-l32+keystore-hmac-pepper-v1", rootEpoch)), 2);
            return new PasswordSlot(slotId, encodedSalt, wrapped, "argon2id-v19-m65536-t3-p4-l32+keystore-hmac-pepper-v1");
        } finally {
            Arrays.fill(wrappingKey, 0, wrappingKey.length, (byte) 0);
        }
    }

    public final synchronized SensitiveBundle openSession(String caller, String label, VaultAccess sessionMode, kotlin.jvm.functions.Function0 check) {
        // Runs VaultTask in mode 0 under the store lock, so a failure inside resets the in-memory
        // state as withStoreLock describes.
        return (SensitiveBundle) withStoreLock(new VaultTask(check, this, caller, label, sessionMode, 0));
    }

    /**
     * Returns null when no journal exists. When only the pending copy exists, left by a write
     * interrupted before its rename, it is read instead. The entry must be at most 49152 bytes
     * with exactly nine keys, schema 2 and this scope's digest, and must pass the strict manifest
     * parse, validateJournal and an exact round trip through journalJson.
     */
    public final JournalEntry readJournal() {
        try {
            File file = storeFile("journal.json");
            File pending = storeFile("journal.json.pending");
            if (!file.exists()) {
                if (pending.exists()) {
                    file = pending;
                } else {
                    return null;
                }
            }
            String json = VaultSync.fromUtf8(readBounded(file, 49152));
            JSONObject jSONObject = new JSONObject(json);
            if (jSONObject.length() != 9 || jSONObject.getInt("schema") != 2 || !kotlin.jvm.internal.Intrinsics.areEqual(jSONObject.getString("scope"), this.scopeDigest)) {
                VaultSync.throwFailure(KeyErrorType.INTEGRITY);
                return null;
            }
            String transactionId = jSONObject.getString("transactionId");
            VaultSync.checkId(transactionId);
            String invocationId = jSONObject.getString("invocationId");
            VaultSync.requireValidName(invocationId);
            String kind = jSONObject.getString("kind");
            String beforeJson = jSONObject.getString("before");
            VaultManifest before = MemberVault.parseManifest(beforeJson);
            VaultManifest after = jSONObject.isNull("after") ? null : MemberVault.parseManifest(jSONObject.getString("after"));
            String newBioId = null;
            String newPacketId;
            if (jSONObject.isNull("newPacketId")) {
                newPacketId = null;
            } else {
                newPacketId = jSONObject.getString("newPacketId");
                VaultSync.checkId(newPacketId);
            }
            if (!jSONObject.isNull("newBioId")) {
                newBioId = jSONObject.getString("newBioId");
                VaultSync.checkId(newBioId);
            }
            JournalEntry journalEntry = new JournalEntry(transactionId, invocationId, kind, before, after, newPacketId, newBioId);
            MemberVault.validateJournal(journalEntry);
            if (!journalJson(journalEntry).equals(json)) {
                VaultSync.throwFailure(KeyErrorType.INTEGRITY);
                return null;
            }
            return journalEntry;
        } catch (Throwable undeclared$) {
            throw sneakyThrow(undeclared$);
        }
    }

    /**
     * Returns the sealed packet named by the manifest after checking its ownership marker and its
     * fingerprint. The size limit is the record cap plus 28 bytes, and anything shorter than those
     * 28 bytes fails with INTEGRITY. An empty manifest has no packet id and fails the same way.
     */
    public final byte[] readPacket(VaultManifest vaultManifest) {
        String packetId = vaultManifest.packetId;
        if (packetId == null) {
            VaultSync.throwFailure(KeyErrorType.INTEGRITY);
            return null;
        }
        verifyOwnership("packet", packetId, packetOwnedFile(packetId));
        byte[] packet = readBounded(packetFile(packetId), 4200484);
        if (VaultSync.fingerprint(packet).equals(vaultManifest.packetDigest) && packet.length >= 28) {
            return packet;
        }
        VaultSync.throwFailure(KeyErrorType.INTEGRITY);
        return null;
    }

    /**
     * Removes the candidate manifest and any pending copy of it.
     */
    public final void deleteCandidate(JournalEntry journalEntry, kotlin.jvm.functions.Function0 check) {
        deleteFile(candidateFile(journalEntry), check);
        deleteFile(storeFile(journalEntry.transactionId.concat(".candidate.pending")), check);
    }

    /**
     * Runs the check first; a file that is already missing counts as success. A failed delete
     * becomes UNCERTAIN, and on success the store directory is synced through VaultSync.syncDir.
     */
    public final void deleteFile(File file, kotlin.jvm.functions.Function0 check) {
        check.invoke();
        if (file.exists() && !file.delete()) {
            VaultSync.throwFailure(KeyErrorType.UNCERTAIN);
            return;
        }
        VaultSync.syncDir(this.storeDir);
    }

    /**
     * Guard for creating a vault. No journal may exist, the head must be as expected, the stored
     * manifest must be empty and there must be no legacy data. Any file other than the lock and
     * manifest, such as a leftover packet or pending file, fails with UNCERTAIN.
     */
    public final VaultManifest requireEmptyStore() {
        VaultManifest vaultManifest = currentManifest();
        if (vaultManifest.generation != 0) {
            VaultSync.throwFailure(KeyErrorType.INVALID_STATE);
            return null;
        }
        if (hasLegacyData()) {
            VaultSync.throwFailure(KeyErrorType.LEGACY_UNSUPPORTED);
            return null;
        }
        File[] files = this.storeDir.listFiles();
        if (files == null) {
            VaultSync.throwFailure(KeyErrorType.INTEGRITY);
            return null;
        }
        for (File file : files) {
            if (!kotlin.jvm.internal.Intrinsics.areEqual(file.getName(), "store.lock") && !kotlin.jvm.internal.Intrinsics.areEqual(file.getName(), "manifest.json")) {
                VaultSync.throwFailure(KeyErrorType.UNCERTAIN);
                return null;
            }
        }
        return vaultManifest;
    }

    public final String keyAlias(String bioId) {
        return "sprite.member.vault.v2." + this.scopeDigest + "." + bioId;
    }

    /**
     * Accepts only the active bundle, compared by identity, opened in the same mode by the same
     * caller and still at the current manifest head; the bundle's own digest check then runs
     * through requireUnlocked.
     */
    public final void checkBundle(SensitiveBundle bundle, VaultAccess sessionMode, VaultManifest vaultManifest, String caller) {
        if (this.activeBundle == bundle && bundle.header == sessionMode && bundle.packet.equals(vaultManifest.head()) && bundle.name.equals(caller)) {
            VaultSync.requireUnlocked(bundle.digest);
            return;
        }
        VaultSync.throwFailure(KeyErrorType.INVALID_STATE);
    }

    /**
     * LOCKED while a cipher session is active; otherwise an unfinished journal still blocks with
     * UNCERTAIN.
     */
    public final void ensureIdle() {
        if (this.cipherSession == null) {
            checkNoJournal();
        } else {
            VaultSync.throwFailure(KeyErrorType.LOCKED);
        }
    }

    /** A biometric key that the system invalidated stays refused until the slot is replaced. */
    public final void ensureBioAvailable() {
        if (this.keyInvalidated) {
            VaultSync.throwFailure(KeyErrorType.KEY_INVALIDATED);
        }
    }

    public final byte[] biometricAad(long rootEpoch, String vaultId, String bioId) {
        return VaultSync.utf8Bytes(new StringBuilder().append("sprite-vault/2/biometric/").append(this.scopeDigest).append("/").append(vaultId).append("/")
                .append(rootEpoch).append("/").append(bioId).toString());
    }

    /**
     * Either the journal or its pending copy means a change is unfinished, which blocks with
     * UNCERTAIN.
     */
    public final void checkNoJournal() {
        if (!storeFile("journal.json").exists() && !storeFile("journal.json.pending").exists()) {
            return;
        }
        VaultSync.throwFailure(KeyErrorType.UNCERTAIN);
    }

    @Override
    public final synchronized void close() {
        // State is reset before the flag is set; because the method is synchronized, it does not
        // interleave with a locked operation of this instance.
        resetState();
        this.closed = true;
    }

    public final void verifyOwnership(String kind, String id, File file) {
        // readBounded fails with INTEGRITY if the marker file is missing, empty or over 256 bytes;
        // contents that differ in any byte also fail.
        if (Arrays.equals(readBounded(file, 256), ownershipMarker(kind, id))) {
            return;
        }
        VaultSync.throwFailure(KeyErrorType.INTEGRITY);
    }

    public final File bioOwnedFile(String bioId) {
        return storeFile(bioId + ".bio.owned");
    }

    public final void checkCipherSession(KeyedCipherState state, Cipher cipher, boolean encrypting) {
        // The state and cipher must be the exact instances in use, in the expected direction, and
        // not past their deadline on the elapsedRealtime clock, which only moves forward; the
        // state's own callback then runs through requireUnlocked.
        if (this.cipherSession == state && cipher == state.cipher && state.enabled == encrypting && SystemClock.elapsedRealtime() < state.timestamp) {
            VaultSync.requireUnlocked(state.callback);
            return;
        }
        VaultSync.throwFailure(KeyErrorType.INVALID_STATE);
    }

    /**
     * Named by transaction id, so a retried transaction finds the same candidate file.
     */
    public final File candidateFile(JournalEntry journalEntry) {
        return storeFile(journalEntry.transactionId.concat(".candidate"));
    }

    public final VaultManifest requireReadyManifest() {
        VaultManifest vaultManifest = currentManifest();
        if (vaultManifest.generation == 0) {
            // An empty store reports LEGACY_UNSUPPORTED when old-layout data exists and LOCKED
            // otherwise.
            VaultSync.throwFailure(hasLegacyData() ? KeyErrorType.LEGACY_UNSUPPORTED : KeyErrorType.LOCKED);
            vaultManifest = null;
        }
        return vaultManifest;
    }

    /**
     * Deletes a keystore key only after its ownership marker verifies, then confirms the alias is
     * gone. If there is no marker but the alias exists, it fails with UNCERTAIN, so keys this
     * store cannot prove it created are never removed. The marker is deleted last, so an
     * interrupted run can be retried and still prove ownership.
     */
    public final void deleteBiometricKey(String bioId, kotlin.jvm.functions.Function0 check) {
        try {
            check.invoke();
            VaultSync.checkId(bioId);
            File ownedFile = bioOwnedFile(bioId);
            KeyStore keyStore = VaultSync.androidKeyStore();
            if (ownedFile.exists()) {
                verifyOwnership("bio", bioId, ownedFile);
                check.invoke();
                keyStore.deleteEntry(keyAlias(bioId));
                if (keyStore.containsAlias(keyAlias(bioId))) {
                    VaultSync.throwFailure(KeyErrorType.UNCERTAIN);
                    return;
                }
            } else if (keyStore.containsAlias(keyAlias(bioId))) {
                VaultSync.throwFailure(KeyErrorType.UNCERTAIN);
                return;
            }
            deleteFile(storeFile(ownedFile.getName() + ".pending"), check);
            deleteFile(ownedFile, check);
        } catch (Throwable undeclared$) {
            throw sneakyThrow(undeclared$);
        }
    }

    /**
     * Returns the session's own key array, not a copy, so a caller that zeroes it wipes the
     * session. A head or epoch mismatch, or an expired deadline, closes all sessions before
     * failing with LOCKED.
     */
    public final byte[] sessionKey(VaultManifest vaultManifest) {
        KeySession session = this.keySession;
        KeyErrorType vaultErrorCode = KeyErrorType.LOCKED;
        if (session != null) {
            if (session.head.equals(vaultManifest.head()) && session.epoch == vaultManifest.rootEpoch && SystemClock.elapsedRealtime() < session.deadline) {
                return session.key;
            }
            closeSessions();
            VaultSync.throwFailure(vaultErrorCode);
            return null;
        }
        VaultSync.throwFailure(vaultErrorCode);
        return null;
    }

    /**
     * The manifest that operations may act on: no journal may exist, and its head must equal
     * expectedHead, otherwise the call fails with UNCERTAIN.
     */
    public final VaultManifest currentManifest() {
        checkNoJournal();
        VaultManifest vaultManifest = readManifest();
        if (kotlin.jvm.internal.Intrinsics.areEqual(this.expectedHead, vaultManifest.head())) {
            return vaultManifest;
        }
        VaultSync.throwFailure(KeyErrorType.UNCERTAIN);
        return null;
    }

    // The stored manifest, as the host reads it before a method: an unfinished change does not
    // hide it, so resolve can still run; the methods themselves read through currentManifest.
    public final VaultManifest readHeader() {
        return readManifest();
    }

    /**
     * Deletes a packet only when its marker verifies; a packet without a marker fails with
     * UNCERTAIN. The pending copies go next and the marker last, so an interrupted deletion can be
     * retried, and with neither file present the call only clears leftovers.
     */
    public final void deletePacket(String packetId, kotlin.jvm.functions.Function0 check) {
        check.invoke();
        VaultSync.checkId(packetId);
        File ownedFile = packetOwnedFile(packetId);
        File packet = packetFile(packetId);
        if (ownedFile.exists()) {
            verifyOwnership("packet", packetId, ownedFile);
            deleteFile(packet, check);
        } else if (packet.exists()) {
            VaultSync.throwFailure(KeyErrorType.UNCERTAIN);
            return;
        }
        deleteFile(storeFile(packet.getName() + ".pending"), check);
        deleteFile(storeFile(ownedFile.getName() + ".pending"), check);
        deleteFile(ownedFile, check);
    }

    /**
     * Drops keys, bundles, the cipher session, the staged change and the expected head; closed and
     * keyInvalidated are kept.
     */
    public final void resetState() {
        closeSessions();
        KeyedCipherState state = this.cipherSession;
        if (state != null) {
            state.close();
        }
        this.cipherSession = null;
        this.expectedHead = null;
        this.stagedCheck = null;
        this.stagedKeepsSession = false;
    }

    public final synchronized StagedChange commit(byte[] payload, String invocationId, SensitiveBundle bundle, kotlin.jvm.functions.Function0 check) {
        try {
            // Runs VaultTask in mode 3 under the store lock; the caller's payload is zeroed
            // afterwards whether or not the task succeeds.
            return (StagedChange) withStoreLock(new VaultTask(check, this, invocationId, payload, bundle, 3));
        } finally {
            Arrays.fill(payload, 0, payload.length, (byte) 0);
        }
    }

    /**
     * Closes the key session, the active bundle and every listed bundle, then clears all
     * references.
     */
    public final void closeSessions() {
        KeySession session = this.keySession;
        if (session != null) {
            session.close();
        }
        this.keySession = null;
        SensitiveBundle bundle = this.activeBundle;
        if (bundle != null) {
            bundle.close();
        }
        this.activeBundle = null;
        Iterator it = this.openBundles.iterator();
        while (it.hasNext()) {
            ((SensitiveBundle) it.next()).close();
        }
        this.openBundles.clear();
    }

    public final SyncHeader exportBackup(VaultManifest vaultManifest, byte[] rootKey, byte[] backupKey) throws VaultException, IOException {
        try {
            // readPacket verifies the marker and fingerprint before anything is decrypted.
            byte[] packet = readPacket(vaultManifest);
            String vaultId = vaultManifest.vaultId;
            long rootEpoch = vaultManifest.rootEpoch;
            String packetId = vaultManifest.packetId;
            byte[] plain = SystemHelper.decryptAesGcm(rootKey, packet, payloadAad(vaultId, rootEpoch, packetId, vaultManifest.generation));
            try {
                // Decoding and re-encoding checks the plaintext's structure and yields the
                // canonical record set before anything is sealed under the backup key.
                LinkedHashMap records = decodeRecords(plain);
                SyncHeader backupBundle;
                try {
                    byte[] encoded = encodeRecords(records);
                    try {
                        HeadRecord head = vaultManifest.head();
                        long epoch = vaultManifest.rootEpoch;
                        int size = records.size();
                        String account = this.accountDigest;
                        // The backup is sealed under the backup key with a context built from
                        // vault id, epoch, head generation, manifest digest and record count. The
                        // nested finally blocks zero the re-encoded bytes, every record value and
                        // the decrypted plaintext, in that order, on both paths.
                        byte[] sealed = SystemHelper.encryptAesGcm(backupKey, encoded, SyncPacketCodec.buildDataContext(vaultManifest.vaultId, vaultManifest.rootEpoch, head.generation, head.manifestDigest, records.size()));
                        backupBundle = new SyncHeader(vaultId, epoch, head, size, account, sealed);
                    } finally {
                        Arrays.fill(encoded, 0, encoded.length, (byte) 0);
                    }
                } finally {
                    for (Object value : records.values()) {
                        java.util.Arrays.fill((byte[]) value, (byte) 0);
                    }
                }
                return backupBundle;
            } finally {
                Arrays.fill(plain, 0, plain.length, (byte) 0);
            }
        } catch (Throwable undeclared$) {
            throw sneakyThrow(undeclared$);
        }
    }

    /**
     * Finishes a staged change and is safe to repeat. The stored head must equal the entry's
     * before or after head. If it is still before, the candidate must equal the after manifest
     * exactly, and it is then written as the manifest. Old packets and biometric keys are deleted
     * next, and the journal is deleted last, so an interruption leaves it in place for another
     * try. Example: a write from generation 5 to 6 writes manifest 6, deletes the generation-5
     * packet and keeps the biometric slot.
     */
    public final void completeJournal(JournalEntry journalEntry, kotlin.jvm.functions.Function0 check) {
        VaultManifest after = journalEntry.after;
        VaultManifest before = journalEntry.before;
        BioSlot oldBio = before.biometric;
        if (after == null) {
            // An entry without an after manifest, which only the first phase of enabling
            // biometrics allows, cannot be finished here.
            VaultSync.throwFailure(KeyErrorType.UNCERTAIN);
            return;
        }
        BioSlot newBio = after.biometric;
        HeadRecord current = readManifest().head();
        if (!current.equals(before.head()) && !current.equals(after.head())) {
            VaultSync.throwFailure(KeyErrorType.UNCERTAIN);
            return;
        }
        // The new packet and any new biometric marker are checked before the manifest switches to
        // them.
        readPacket(after);
        if (newBio != null) {
            String newBioId = newBio.id;
            verifyOwnership("bio", newBioId, bioOwnedFile(newBioId));
        }
        // When the stored head is already the after head, the manifest write is skipped; this is
        // the case when an earlier run stopped after the rename.
        if (current.equals(before.head())) {
            byte[] manifestBytes = VaultSync.utf8Bytes(after.toJson());
            if (!Arrays.equals(readBounded(candidateFile(journalEntry), 16384), manifestBytes)) {
                VaultSync.throwFailure(KeyErrorType.INTEGRITY);
                return;
            }
            writeAtomically(storeFile("manifest.json"), manifestBytes, check);
        }
        check.invoke();
        String oldPacketId = before.packetId;
        if (oldPacketId != null) {
            deletePacket(oldPacketId, check);
        }
        // The old biometric key is deleted only when the slot id changed and an old slot existed.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(oldBio != null ? oldBio.id : null, newBio != null ? newBio.id : null) && oldBio != null) {
            deleteBiometricKey(oldBio.id, check);
        }
        deleteCandidate(journalEntry, check);
        deleteFile(storeFile("journal.json.pending"), check);
        deleteFile(storeFile("journal.json"), check);
        if (kotlin.jvm.internal.Intrinsics.areEqual(oldBio != null ? oldBio.id : null, newBio != null ? newBio.id : null) && newBio != null) {
            return;
        }
        // Reached when the biometric slot id changed or no slot remains, so a refused key no
        // longer blocks.
        this.keyInvalidated = false;
    }

    /**
     * Returns a fresh 32-byte root key that the caller must zero. The slot must exist, otherwise
     * the call fails with INVALID_STATE. The wrapping key is derived with the slot's own kdf and
     * is zeroed on every path. Because the AAD covers the slot's fields, a slot whose fields were
     * altered also fails the tag check and is reported as WRONG_PASSWORD.
     */
    public final byte[] unwrapRootKey(VaultManifest vaultManifest, char[] password) throws VaultException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        PasswordSlot passwordSlot = vaultManifest.passwordSlot;
        if (passwordSlot == null) {
            VaultSync.throwFailure(KeyErrorType.INVALID_STATE);
            return null;
        }
        String salt = passwordSlot.salt;
        byte[] wrappingKey = MemberVault.deriveWrappingKey(password, VaultSync.decodeBase64(16, salt), passwordSlot.kdf);
        byte[] rootKey;
        try {
            byte[] wrapped = VaultSync.decodeBase64(60, passwordSlot.wrapped);
            String vaultId = vaultManifest.vaultId;
            long rootEpoch = vaultManifest.rootEpoch;
            rootKey = SystemHelper.decryptAesGcm(wrappingKey, wrapped, passwordAad(vaultId, passwordSlot.id, salt, passwordSlot.kdf, rootEpoch));
            // A decrypted key of any other length is zeroed before failing with INTEGRITY.
            if (rootKey.length != 32) {
                Arrays.fill(rootKey, 0, rootKey.length, (byte) 0);
                throw new VaultException(KeyErrorType.INTEGRITY);
            }
        } catch (Exception e) {
            // A failed tag check means the password did not unwrap the key.
            if (e instanceof AEADBadTagException) {
                throw new VaultException(KeyErrorType.WRONG_PASSWORD);
            }
            throw e;
        } finally {
            Arrays.fill(wrappingKey, 0, wrappingKey.length, (byte) 0);
        }
        return rootKey;
    }

    /**
     * Requires the ownership marker to exist first and the alias to be unused. The key is AES-256
     * GCM with no padding and randomized encryption, needs a strong biometric for every use
     * (timeout 0, type 2), and is invalidated by new biometric enrollment. It must then pass
     * verifyBiometricKey, otherwise the call fails with UNAVAILABLE.
     */
    public final SecretKey createBiometricKey(String bioId) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException, InvalidKeySpecException {
        verifyOwnership("bio", bioId, bioOwnedFile(bioId));
        if (VaultSync.androidKeyStore().containsAlias(keyAlias(bioId))) {
            VaultSync.throwFailure(KeyErrorType.INTEGRITY);
            return null;
        }
        KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(keyAlias(bioId), 3).setKeySize(256).setBlockModes("GCM")
                .setEncryptionPaddings("NoPadding").setRandomizedEncryptionRequired(true)
                .setUserAuthenticationRequired(true).setUserAuthenticationParameters(0, 2)
                .setInvalidatedByBiometricEnrollment(true).build();
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        keyGenerator.init(keyGenParameterSpec);
        SecretKey key = keyGenerator.generateKey();
        MemberVault.verifyBiometricKey(key);
        return key;
    }

    public final synchronized void confirmHead(HeadRecord headRecord) {
        // Runs StateAction in mode 0 with this head under the store lock.
        withStoreLock(new StateAction(headRecord, this, 0));
    }

    /**
     * Wraps a freshly random 32-byte root key under a new password slot at the next epoch, keeping
     * any existing vault id, and stages the records under it. validateJournal accepts setup and
     * restoreBackup only when the resulting epoch is 1. The same staging meets the changePassword
     * rules: epoch raised by one, a new slot id and no biometric slot. The root key is zeroed
     * after staging, whether or not it succeeds.
     */
    public final StagedChange setup(VaultManifest vaultManifest, Map map, char[] password, String invocationId, String kind, kotlin.jvm.functions.Function0 check) throws VaultException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        closeSessions();
        long rootEpoch = vaultManifest.rootEpoch;
        if (rootEpoch == Long.MAX_VALUE) {
            VaultSync.throwFailure(KeyErrorType.CAPACITY);
            return null;
        }
        String existingId = vaultManifest.vaultId;
        String vaultId = existingId == null ? VaultSync.newId() : existingId;
        long nextEpoch = rootEpoch + 1;
        byte[] rootKey = new byte[32];
        new SecureRandom().nextBytes(rootKey);
        try {
            PasswordSlot passwordSlot = createPasswordSlot(password, rootKey, vaultId, nextEpoch);
            VaultSync.requireUnlocked(check);
            // The defaults 3072 drop the key session and ignore any journal entry, as required
            // when the root key changes.
            return MemberVault.stageChange(this, vaultManifest, map, rootKey, vaultId, nextEpoch, passwordSlot, null, invocationId, kind, check, null, 3072);
        } finally {
            Arrays.fill(rootKey, 0, 32, (byte) 0);
        }
    }

    /**
     * Writes the bytes to name.pending with truncation and syncs them to disk. It then runs the
     * check again, renames over the target, syncs the directory and reads the result back. Both
     * files must be in the store directory for the rename to replace the target. The read-back
     * must match byte for byte or the call fails with UNCERTAIN; because readBounded rejects empty
     * files, the bytes must be non-empty.
     */
    public final void writeAtomically(File file, byte[] bytes, kotlin.jvm.functions.Function0 check) {
        try {
            check.invoke();
            File pending = storeFile(file.getName() + ".pending");
            FileOutputStream fileOutputStream = new FileOutputStream(pending, false);
            try {
                fileOutputStream.write(bytes);
                fileOutputStream.getFD().sync();
            } catch (Throwable th) {
                kotlin.io.CloseableKt.closeFinally(fileOutputStream, th);
                throw th;
            }
            fileOutputStream.close();
            check.invoke();
            Os.rename(pending.getAbsolutePath(), file.getAbsolutePath());
            VaultSync.syncDir(this.storeDir);
            if (!Arrays.equals(readBounded(file, bytes.length), bytes)) {
                VaultSync.throwFailure(KeyErrorType.UNCERTAIN);
            }
        } catch (Throwable undeclared$) {
            throw sneakyThrow(undeclared$);
        }
    }

    public final synchronized SyncHeader exportRecords(byte[] backupKey, kotlin.jvm.functions.Function0 deferredTask) {
        // Runs SpriteTask in mode 0 with the backup key under the store lock.
        return (SyncHeader) withStoreLock(new SpriteTask(deferredTask, this, backupKey, 0));
    }

    // Resolves a plain file name inside the store directory, rejecting anything that escapes it.
    public final File storeFile(String name) {
        try {
            // Allows 1 to 120 letters, digits, dots or hyphens, so a name can contain no path
            // separator.
            if (!Pattern.compile("[a-zA-Z0-9.-]{1,120}").matcher(name).matches()) {
                VaultSync.throwFailure(KeyErrorType.INVALID_STATE);
                return null;
            }
            File dir = this.storeDir;
            File file = new File(dir, name);
            // The name .. passes the pattern, but its canonical path differs from its absolute
            // one, so it fails here with INTEGRITY, as does an existing entry that is a link.
            if (!kotlin.jvm.internal.Intrinsics.areEqual(file.getCanonicalFile(), file.getAbsoluteFile()) || !kotlin.jvm.internal.Intrinsics.areEqual(file.getParentFile(), dir)) {
                VaultSync.throwFailure(KeyErrorType.INTEGRITY);
                return null;
            }
            return file;
        } catch (Throwable undeclared$) {
            throw sneakyThrow(undeclared$);
        }
    }

    public final synchronized List listEntries() {
        // Runs ReadBlock in mode 4 under the store lock.
        return (List) withStoreLock(new ReadBlock(this, 4));
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as is; the
        // declared RuntimeException return lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    /** withStoreLock under the names the coroutine bodies call it by. */
    public final Object withFileLock(kotlin.jvm.functions.Function0 action) {
        return withStoreLock(action);
    }

    /**
     * Another name for withStoreLock, with the same locking and the same reset on failure.
     */
    public final Object execute(kotlin.jvm.functions.Function0 action) {
        return withStoreLock(action);
    }

    public final Object read(kotlin.jvm.functions.Function0 action) {
        return withStoreLock(action);
    }

    /** readManifest, readJournal, completeJournal and closeSessions under the names StateAction calls them by. */
    public final VaultManifest loadManifest() {
        return readManifest();
    }

    public final JournalEntry loadJournal() {
        return readJournal();
    }

    public final void completeTransaction(JournalEntry journalEntry, kotlin.jvm.functions.Function0 check) {
        completeJournal(journalEntry, check);
    }

    public final void clearSessions() {
        closeSessions();
    }

    public final synchronized List listSessions() {
        // Monitors are re-entrant, so the nested synchronized call does not deadlock; the result
        // is whatever listEntries returns.
        return listEntries();
    }

    public final void lockAndClose() {
        // Unlike close, this leaves closed unset, so the vault stays usable after a later unlock.
        resetState();
    }

    /** openSession and commit, under the names the record coroutines call them by. */
    public final SensitiveBundle rekey(String handle, String invocationId, VaultAccess sessionMode, kotlin.jvm.functions.Function0 check) {
        // The parameter order differs from openSession: invocationId becomes the caller and handle
        // becomes the label.
        return openSession(invocationId, handle, sessionMode, check);
    }

    public final StagedChange readSecret(byte[] payload, String invocationId, SensitiveBundle bundle, kotlin.jvm.functions.Function0 check) {
        // The payload goes to commit, which zeroes it when the call returns.
        return commit(payload, invocationId, bundle, check);
    }
}
