/*
 * Performs the key-encapsulation steps of HPKE over X25519: decoding and encoding 32-byte public
 * keys, and turning a raw Diffie-Hellman output into the KEM shared secret. deriveSharedSecret
 * runs a labeled extract with no salt and then a labeled expand keyed by the extract output, both
 * tagged with a fixed suite id.
 */
package crypto.hpke;

import java.security.SecureRandom;

import org.bouncycastle.crypto.agreement.X25519Agreement;
import org.bouncycastle.crypto.hpke.HPKE;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.X25519KeyGenerationParameters;
import org.bouncycastle.crypto.params.X25519PublicKeyParameters;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.Pack;
import org.bouncycastle.util.Strings;

/**
 * KEM with 32-byte encoded public keys: public key (de)serialization
 * and derivation of the shared secret via labeled HKDF.
 */
public final class HpkeKem {
    public X25519KeyGenerationParameters config = new X25519KeyGenerationParameters(new SecureRandom());
    public HPKE suite;
    public Hkdf kdf = new Hkdf();
    public final X25519Agreement agreement = new X25519Agreement();

    public HpkeKem() {}

    /**
     * secretLength sets the size of deriveSharedSecret's output, and publicKeyLength is the exact
     * input size deserializePublicKey accepts.
     */
    public int secretLength = 32;
    public int publicKeyLength = 32;
    public int nSecret = 32;

    public AsymmetricKeyParameter deserializePublicKey(final byte[] pkEncoded) {
        if (pkEncoded == null) {
            throw new NullPointerException("'pkEncoded' cannot be null");
        }
        if (pkEncoded.length != publicKeyLength) {
            throw new IllegalArgumentException("'pkEncoded' has invalid length");
        }
        byte[] buf = pkEncoded;
        // This check requires 32 bytes regardless of publicKeyLength, since X25519 public keys are
        // always that size.
        if (pkEncoded.length != 32) {
            throw new IllegalArgumentException("'buf' must have length 32");
        }
        return new X25519PublicKeyParameters(buf);
    }

    public byte[] serializePublicKey(AsymmetricKeyParameter pk) {
        // Accepts only X25519 public keys; any other key throws ClassCastException.
        return Arrays.clone(((X25519PublicKeyParameters) pk).getEncoded());
    }

    public byte[] deriveSharedSecret(byte[] dhSharedSecret, byte[] kemContext) {
        byte[] eaePrk;
        String label = "KEM";
        // For example, the suite id is the three ASCII bytes of "KEM" followed by 0x00 0x20, five
        // bytes in all.
        byte[] suiteId = Arrays.concatenate(Strings.toByteArray(label), Pack.shortToBigEndian((short) 32));
        eaePrk = kdf.labeledExtract("eae_prk", null, suiteId, dhSharedSecret);
        // With the default secretLength of 32, this returns 32 bytes bound to kemContext.
        return kdf.labeledExpand(eaePrk, suiteId, "shared_secret", kemContext, secretLength);
    }
}
