/*
 * Collects written bytes so they can be signed or verified with Bouncy Castle's Ed25519, and
 * clears them after each use. digest and verify both act on the first count bytes and then call
 * reset(), whose effect depends on mode. The two accessors return the live backing array, which
 * can be longer than count.
 */
package app.vault;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public final class SecureBuffer extends ByteArrayOutputStream {
    /**
     * With 1, reset() zeroes the written bytes before dropping them; with any other value it only
     * sets count back to zero.
     */
    public final int mode;

    public SecureBuffer(int mode) {
        this.mode = mode;
    }

    public SecureBuffer(int size, int mode) {
        super(size);
        this.mode = mode;
    }

    /**
     * Signs bytes 0 to count-1 as plain Ed25519 with a null context into a fresh 64-byte array,
     * and resets before returning the signature.
     */
    public synchronized byte[] digest(org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters key) {
        byte[] hash = new byte[64];
        byte[] buffer = getBuffer();
        key.sign(org.bouncycastle.math.ec.rfc8032.Ed25519.Algorithm.Ed25519, null, buffer, 0, count, hash, 0);
        reset();
        return hash;
    }

    public byte[] getBuffer() {
        return buf;
    }

    public byte[] peek() {
        return buf;
    }

    public synchronized boolean verify(org.bouncycastle.crypto.params.Ed25519PublicKeyParameters publicKey, byte[] signature) {
        // An Ed25519 signature is 64 bytes, so any other length fails without calling the
        // verifier, but the buffer is still reset.
        if (64 != signature.length) {
            reset();
            return false;
        }
        byte[] buffer = buf;
        int length = count;
        boolean valid = publicKey.verify(org.bouncycastle.math.ec.rfc8032.Ed25519.Algorithm.Ed25519, null, buffer, 0, length, signature, 0);
        reset();
        return valid;
    }

    @Override
    public void reset() {
        switch (mode) {
            case 0:
                super.reset();
                break;
            case 1:
                synchronized (this) {
                    // Only the bytes written since the last reset are zeroed; capacity beyond
                    // count is left as it is.
                    Arrays.fill(buf, 0, count, (byte) 0);
                    count = 0;
                }
                break;
            default:
                super.reset();
                break;
        }
    }

    /**
     * Zeroes the whole backing array, including capacity past count, and then resets.
     */
    public void wipe() {
        byte[] arr = buf;
        Arrays.fill(arr, 0, arr.length, (byte) 0);
        reset();
    }
}
