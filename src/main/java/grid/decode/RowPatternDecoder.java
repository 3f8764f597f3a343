package grid.decode;

import android.graphics.Rect;

import java.util.Arrays;

import androidx.media3.common.util.ParsableBitArray;

public final class RowPatternDecoder {
    public Rect bounds;
    public final int[] colors = new int[4];
    public int[] palette;
    public int lastColor = -1;
    public int lastIndex = -1;
    public boolean hasPendingFill;
    public boolean hasPendingRow;
    public int colIndex;
    public int rowIndex;

    /**
     * Fills every second row, starting at row 0 when backgroundRow is set and row 1 otherwise; the
     * other rows of pixels are left untouched.
     */
    public final void decodeRows(ParsableBitArray bitReader, boolean backgroundRow, Rect bounds, int[] pixels) {
        int width = bounds.width();
        int height = bounds.height();
        int row = backgroundRow ? 0 : 1;
        int pixelIndex = row * width;
        int colIndex = 0;
        while (true) {
            // Variable-length run code: run length in the upper bits, colour index in the lowest two bits.
            int n = 0;
            int shift = 1;
            int color = -1;
            int x = 0;
            while (true) {
                // The thresholds are 4, 16, 64 and then 256, so a code is never longer than four
                // nibbles. For example, a first nibble of 9 gives n=9, which is colour 1 with a
                // run of 2.
                if (n >= shift || shift > 64) {
                    color = n & 3;
                    // Codes below 4 carry a zero run and mean "fill to the end of the row", which
                    // the clamp below then limits.
                    x = n < 4 ? width : n >> 2;
                    break;
                }
                ParsableBitArray br = bitReader;
                if (br.bitsLeft() >= 4) {
                    n = (n << 4) | bitReader.readBits(4);
                    shift <<= 2;
                } else {
                    x = 0;
                    color = -1;
                    // The data ended before the rows were complete; the rest stay untouched.
                    return;
                }
            }
            int run = x;
            // A run never spills into the next row.
            run = Math.min(run, width - colIndex);
            if (run > 0) {
                int end = pixelIndex + run;
                Arrays.fill(pixels, pixelIndex, end, this.colors[color]);
                colIndex += run;
                pixelIndex = end;
            }
            if (colIndex >= width) {
                // Step to the next row of the same parity.
                row += 2;
                if (row >= height) {
                    return;
                }
                colIndex = 0;
                pixelIndex = row * width;
                // Every row's codes begin on a byte boundary.
                bitReader.byteAlign();
            }
        }
    }

    public static int safeElement(int[] data, int index) {
        // An out-of-range index yields the first element; an empty array still throws.
        return (index >= 0 && index < data.length) ? data[index] : data[0];
    }

    // Scales a 4-bit alpha level to 8 bits and puts it into the alpha byte.
    public static int withAlphaLevel(int color, int level) {
        // For example, level 15 gives 255 and level 8 gives 136.
        return (level * 17 << 24) | (color & 0x00FFFFFF);
    }
}
