/*
 * Signs and verifies Ed25519 signatures over a domain-separated message. The signed bytes are
 * "sprite-platform/", then the context name, a newline byte and the message, and only the contexts
 * in validContexts are accepted. derivePublicKey turns a 32-byte seed into its encoded public key.
 * sign and verify use Bouncy Castle's Ed25519Signer and rethrow any failure unchanged.
 */
package app.e2e;

import kotlin.collections.ArraysKt;
import kotlin.collections.SetsKt;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.signers.Ed25519Signer;
import org.bouncycastle.math.ec.rfc8032.Ed25519;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Set;

public final class Signatures {
    /**
     * Contexts accepted by buildSigningMessage; an unlisted context makes sign and verify throw.
     */
    public static final Set validContexts = SetsKt.setOf(new String[]{"roster-v1", "device-v1", "request-v1", "vault-sync-v1"});
    /**
     * Lists the same names as validContexts except vault-sync-v1.
     */
    public static final Set legacyContexts = SetsKt.setOf(new String[]{"roster-v1", "device-v1", "request-v1"});
    public static final byte[] signingPrefix;

    static {
        Charset charset = StandardCharsets.US_ASCII;
        charset.getClass();
        byte[] bytes = "sprite-platform/".getBytes(charset);
        bytes.getClass();
        signingPrefix = bytes;
    }

    /**
     * Example: context "device-v1" with message {1, 2} gives the ASCII bytes
     * "sprite-platform/device-v1", then byte 10 (newline), then 1 and 2.
     */
    public static byte[] buildSigningMessage(byte[] message, String context) {
        if (validContexts.contains(context)) {
            Charset charset = StandardCharsets.US_ASCII;
            charset.getClass();
            byte[] contextBytes = context.getBytes(charset);
            contextBytes.getClass();
            return ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(signingPrefix, contextBytes), new byte[]{10}), message);
        }
        throw new IllegalArgumentException("unknown signing context");
    }

    /**
     * Copies the first 32 bytes, so a shorter seed throws ArrayIndexOutOfBoundsException and the
     * caller's array is never modified.
     */
    public static byte[] derivePublicKey(byte[] seed) {
        seed.getClass();
        byte[] seedCopy = new byte[32];
        System.arraycopy(seed, 0, seedCopy, 0, 32);

        Ed25519.PublicPoint point;
        synchronized (seedCopy) {
            point = Ed25519.generatePublicKey(seedCopy, 0);
        }

        byte[] publicKey = new byte[32];
        Ed25519.encodePublicPoint(point, publicKey, 0);
        return publicKey;
    }

    /**
     * The private key is an Ed25519 seed of 32 bytes; the result is the 64-byte signature over the
     * prefixed message.
     */
    public static byte[] sign(byte[] privateKey, String context, byte[] message) {
        try {
            privateKey.getClass();
            Ed25519Signer buffer = new Ed25519Signer();
            Ed25519PrivateKeyParameters digestParams = new Ed25519PrivateKeyParameters(privateKey);
            buffer.init(true, digestParams);
            buffer.reset();
            byte[] signingMessage = buildSigningMessage(message, context);
            buffer.update(signingMessage, 0, signingMessage.length);
            return buffer.generateSignature();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * A signature that does not match yields false, while an unknown context throws instead of
     * returning false.
     */
    public static boolean verify(String context, byte[] publicKey, byte[] message, byte[] signature) {
        try {
            Ed25519Signer buffer = new Ed25519Signer();
            Ed25519PublicKeyParameters verifyParams = new Ed25519PublicKeyParameters(publicKey);
            buffer.init(false, verifyParams);
            buffer.reset();
            byte[] signingMessage = buildSigningMessage(message, context);
            buffer.update(signingMessage, 0, signingMessage.length);
            return buffer.verifySignature(signature);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
