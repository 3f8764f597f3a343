package crypto.hpke;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.Pack;
import org.bouncycastle.util.Strings;

/**
 * HKDF-SHA256 with the labels of RFC 9180 (LabeledExtract and LabeledExpand), as the KEM uses it.
 */
public final class Hkdf {
    private static final byte[] VERSION = Strings.toByteArray("HPKE-v1");
    private static final int HASH_LENGTH = 32;

    public byte[] labeledExtract(String label, byte[] salt, byte[] suiteId, byte[] ikm) {
        // A missing salt is HashLen zero bytes.
        HMac mac = new HMac(new SHA256Digest());
        mac.init(new KeyParameter(salt == null ? new byte[HASH_LENGTH] : salt));
        byte[] labeled = Arrays.concatenate(VERSION, suiteId, Strings.toByteArray(label), ikm);
        mac.update(labeled, 0, labeled.length);
        byte[] prk = new byte[HASH_LENGTH];
        mac.doFinal(prk, 0);
        return prk;
    }

    public byte[] labeledExpand(byte[] prk, byte[] suiteId, String label, byte[] info, int length) {
        if (length > 255 * HASH_LENGTH) throw new IllegalArgumentException("Expand length too large");
        byte[] labeledInfo = Arrays.concatenate(Pack.shortToBigEndian((short) length), VERSION, suiteId,
            Arrays.concatenate(Strings.toByteArray(label), info));
        HMac mac = new HMac(new SHA256Digest());
        mac.init(new KeyParameter(prk));
        byte[] out = new byte[length];
        byte[] block = new byte[0];
        for (int offset = 0, counter = 1; offset < length; counter++) {
            mac.update(block, 0, block.length);
            mac.update(labeledInfo, 0, labeledInfo.length);
            mac.update((byte) counter);
            block = new byte[HASH_LENGTH];
            mac.doFinal(block, 0);
            int take = Math.min(HASH_LENGTH, length - offset);
            System.arraycopy(block, 0, out, offset, take);
            offset += take;
        }
        return out;
    }
}
