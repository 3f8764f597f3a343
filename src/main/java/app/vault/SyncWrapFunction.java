/*
 * Builds and signs a vault sync header. Given a data key and this device's private key, it wraps
 * the payload's key for every member key except this device's own: each Edwards-form public key is
 * converted to an X25519 key, and the payload key is sealed to it with HPKE. The wraps, the header
 * fields, and the payload's salt and sealed key go into a VaultHeader. That header is made
 * canonical, signed with the device key, and returned with its signature as a Pair.
 */
package app.vault;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import org.bouncycastle.crypto.hpke.HPKE;
import org.bouncycastle.crypto.hpke.HPKEContextWithEncapsulation;
import app.e2e.Signatures;
import kotlin.text.Charsets;

public final class SyncWrapFunction implements Function2<Object, Object, Object> {
    public final List keys;
    public final app.vault.SyncHeader header;
    public final app.vault.SyncPayload payload;

    public SyncWrapFunction(List list, app.vault.SyncHeader syncHeader, app.vault.SyncPayload syncPayload) {
        this.keys = list;
        this.header = syncHeader;
        this.payload = syncPayload;
    }

    @Override
    public final Object invoke(Object obj, Object obj1) {
        byte[] dataKey = (byte[])obj;
        byte[] devicePrivateKey = (byte[])obj1;
        // Calling getClass here acts as a null check, so a null argument throws
        // NullPointerException before any work is done.
        dataKey.getClass();
        devicePrivateKey.getClass();
        // This key both excludes this device from the recipients and becomes writerDeviceId below.
        byte[] ownPublicKey = Signatures.derivePublicKey(devicePrivateKey);
        // Wrap the key for every member except this device.
        ArrayList memberKeys = new ArrayList();
        Iterable iterable = this.keys;
        for(Object memberKey: iterable) {
            // Arrays.equals compares contents, so only keys byte-for-byte equal to this device's
            // key are dropped; a member key listed twice is wrapped twice.
            if(!Arrays.equals(((byte[])memberKey), ownPublicKey)) {
                memberKeys.add(memberKey);
            }
        }
        ArrayList wraps = new ArrayList(CollectionsKt.collectionSizeOrDefault(memberKeys, 10));
        Iterable memberIterable = memberKeys;
        for(Object memberKey: memberIterable) {
            byte[] recipientPublicKey = (byte[])memberKey;
            byte[] dek = this.payload.key;
            String vaultId = this.header.vaultId;
            recipientPublicKey.getClass();
            vaultId.getClass();
            // A separate suite is built per recipient: X25519 KEM, HKDF-SHA256 and AES-256-GCM.
            HPKE suite = new HPKE(HPKE.mode_base, HPKE.kem_X25519_SHA256, HPKE.kdf_HKDF_SHA256, HPKE.aead_AES_GCM256);
            // A key that is not 32 bytes throws IllegalArgumentException, so the whole call fails
            // and no partial wrap list is returned.
            if(recipientPublicKey.length != 32) {
                kotlin.jvm.internal.Intrinsics.throwIllegalArgument("Failed requirement.");
                return null;
            }
            byte[] clampedKey = Arrays.copyOf(recipientPublicKey, recipientPublicKey.length);
            // Clearing the top bit of the last byte removes the x-sign bit and leaves y. The bytes
            // are little-endian, so they are reversed before being read as an unsigned BigInteger.
            clampedKey[31] &= 0x7f;
            BigInteger edwardsY = new BigInteger(1, ArraysKt.reversedArray(clampedKey));
            // Encodings of y at or above the field prime are rejected rather than reduced.
            if(edwardsY.compareTo(app.vault.SyncPacketCodec.FIELD_PRIME) >= 0) {
                kotlin.jvm.internal.Intrinsics.throwIllegalArgument("not a field element");
                return null;
            }
            // Convert the Edwards key to its Montgomery form: u = (1 + y) / (1 - y) mod p.
            BigInteger denominator = BigInteger.ONE.subtract(edwardsY).mod(app.vault.SyncPacketCodec.FIELD_PRIME);
            // y equal to 1 makes the denominator zero, which has no inverse, so such a key is
            // rejected.
            if(denominator.signum() == 0) {
                kotlin.jvm.internal.Intrinsics.throwIllegalArgument("low-order point");
                return null;
            }
            byte[] montgomeryU = BigInteger.ONE.add(edwardsY).multiply(denominator.modInverse(app.vault.SyncPacketCodec.FIELD_PRIME)).mod(app.vault.SyncPacketCodec.FIELD_PRIME).toByteArray();
            // toByteArray is big-endian and adds a leading zero byte when the top bit is set,
            // giving 33 bytes; keeping the last 32 drops only that sign byte.
            if(montgomeryU.length > 32) {
                montgomeryU = Arrays.copyOfRange(montgomeryU, montgomeryU.length - 32, montgomeryU.length);
            }
            byte[][] wrapped = new byte[2][];
            byte[][] encapsulation = new byte[2][];
            // A shorter result, such as 31 bytes when the high byte is zero, is reversed and
            // copied into the start of this zero-filled buffer, so the missing high byte stays
            // zero in little-endian form.
            byte[] recipientKeyBytes = new byte[32];
            byte[] littleEndianU = ArraysKt.reversedArray(montgomeryU);
            System.arraycopy(littleEndianU, 0, recipientKeyBytes, 0, littleEndianU.length);
            // Putting the vault id into the HPKE info binds each wrap to one vault, so different
            // vaults yield different derived keys.
            byte[] info = "sprite-vault/2/sync-wrap/".concat(vaultId).getBytes(Charsets.UTF_8);
            info.getClass();
            // A new ephemeral key pair is made for each recipient (HPKE base mode, no PSK and no
            // sender authentication); its public half is the encapsulated key sent with the wrap.
            HPKEContextWithEncapsulation context;
            try {
                context = suite.setupBaseS(suite.deserializePublicKey(recipientKeyBytes), info);
                // The recipient's original Edwards key bytes are the AAD, not the converted key.
                wrapped[0] = context.seal(recipientPublicKey, dek);
            } catch (org.bouncycastle.crypto.InvalidCipherTextException e) {
                // A sealing failure is rethrown unchecked and aborts the whole header build.
                throw new IllegalStateException(e);
            }
            // The encapsulation is the ephemeral public key that the recipient needs to open
            // wrapped[0].
            wrapped[1] = context.getEncapsulation();
            String recipient = app.vault.SyncPacketCodec.encodeBase64(recipientPublicKey);
            byte[] wrappedEncapsulatedKey = wrapped[1];
            wrappedEncapsulatedKey.getClass();
            String encodedEncapsulatedKey = app.vault.SyncPacketCodec.encodeBase64(wrappedEncapsulatedKey);
            byte[] wrappedDek = wrapped[0];
            wrappedDek.getClass();
            String encodedWrappedDek = app.vault.SyncPacketCodec.encodeBase64(wrappedDek);
            // Each Wrap holds, in order, the Base64 recipient key, the encapsulated key and the
            // sealed payload key.
            wraps.add(new app.vault.Wrap(recipient, encodedEncapsulatedKey, encodedWrappedDek));
        }
        String vaultId = this.header.vaultId;
        String ownerDeviceId = this.header.ownerDeviceId;
        String writerDeviceId = app.vault.SyncPacketCodec.encodeBase64(ownPublicKey);
        long packetEpoch = this.header.epoch;
        app.vault.HeadRecord currentHead = this.header.head;
        // The local head's generation and manifest digest are recorded as the state this write
        // builds on.
        long localHeadGeneration = currentHead.generation;
        String previousGenerationHash = currentHead.manifestDigest;
        int recordCount = this.header.recordCount;
        // The payload hash is the hex SHA-256 of header.packet.
        String expectedPayloadHash = app.vault.SyncPacketCodec.sha256Hex(this.header.packet);
        String kdfSalt = this.payload.salt;
        String sealedKey = this.payload.wrap;
        // The KDF parameter string is a fixed literal, while the salt and the sealed key come from
        // the payload.
        app.vault.VaultHeader vaultHeader = new app.vault.VaultHeader(vaultId, ownerDeviceId, writerDeviceId, packetEpoch, localHeadGeneration, previousGenerationHash, recordCount, expectedPayloadHash, "argon2id-v19-m65536-t8-p4-l32", kdfSalt, sealedKey, wraps);
        String canonicalHeader = app.vault.SyncPacketCodec.toCanonicalHeader(vaultHeader);
        byte[] data = canonicalHeader.getBytes(Charsets.UTF_8);
        data.getClass();
        // The signature covers the UTF-8 bytes of exactly this canonical string under the given
        // label, so the string is returned with it for verification.
        byte[] signature = Signatures.sign(devicePrivateKey, "vault-sync-v1", data);
        return new Pair(canonicalHeader, signature);
    }
}
