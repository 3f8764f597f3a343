// Stand-in for androidx.media3.common.util.ParsableBitArray (Media3): a big-endian bit reader over a byte array, the members the app calls.
package androidx.media3.common.util;

public final class ParsableBitArray {
    private final byte[] data;
    private final int limit;
    private int byteOffset;
    private int bitOffset;

    public ParsableBitArray(byte[] data) {
        this.data = data;
        this.limit = data.length;
    }

    public int bitsLeft() {
        return (limit - byteOffset) * 8 - bitOffset;
    }

    public int readBits(int numBits) {
        int value = 0;
        for (int i = 0; i < numBits; i++) {
            int bit = (data[byteOffset] >> (7 - bitOffset)) & 1;
            value = (value << 1) | bit;
            if (++bitOffset == 8) {
                bitOffset = 0;
                byteOffset++;
            }
        }
        return value;
    }

    public void byteAlign() {
        if (bitOffset == 0) return;
        bitOffset = 0;
        byteOffset++;
    }
}
