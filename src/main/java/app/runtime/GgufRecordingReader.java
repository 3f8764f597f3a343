package app.runtime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import kotlin.jvm.functions.Function0;

/**
 * Little-endian GGUF header reader over a file. a is the file length; d records every byte read,
 * padding included, so its size is always the read position. The cancel check runs before every
 * read.
 */
public final class GgufRecordingReader {
    public final long a;
    public final Object d = new ByteArrayOutputStream();
    private final RandomAccessFile file;
    private final Function0 cancel;

    public GgufRecordingReader(RandomAccessFile file, Function0 cancel) throws IOException {
        this.file = file;
        this.cancel = cancel;
        this.a = file.length();
        file.seek(0);
    }

    /** Reads n bytes and records them; returns them when keep is set, else null. */
    public byte[] e(long n, boolean keep) throws IOException {
        cancel.invoke();
        if (n < 0 || n > a - file.getFilePointer()) {
            throw new IllegalArgumentException("truncated_gguf");
        }
        ByteArrayOutputStream raw = (ByteArrayOutputStream) d;
        byte[] bytes = new byte[(int) Math.min(n, 1 << 20)];
        ByteArrayOutputStream kept = keep ? new ByteArrayOutputStream((int) Math.min(n, 1 << 20)) : null;
        for (long left = n; left > 0; ) {
            int chunk = (int) Math.min(left, bytes.length);
            file.readFully(bytes, 0, chunk);
            raw.write(bytes, 0, chunk);
            if (kept != null) {
                kept.write(bytes, 0, chunk);
            }
            left -= chunk;
        }
        return kept != null ? kept.toByteArray() : null;
    }

    /** An unsigned little-endian integer of 4 or 8 bytes (a u64 above 2^63 comes back negative). */
    public long b(int width) throws IOException {
        byte[] bytes = e(width, true);
        long value = 0;
        for (int index = width - 1; index >= 0; index--) {
            value = value << 8 | (bytes[index] & 0xffL);
        }
        return value;
    }

    /** A GGUF string: a u64 byte count, then the bytes. */
    public byte[] d(boolean keep) throws IOException {
        long length = b(8);
        return e(length, keep);
    }

    /** Skips one metadata value of the given GGUF type; arrays are skipped item by item. */
    public void f(int type) throws IOException {
        switch (type) {
            case 0, 1, 7 -> e(1, false);
            case 2, 3 -> e(2, false);
            case 4, 5, 6 -> e(4, false);
            case 10, 11, 12 -> e(8, false);
            case 8 -> d(false);
            case 9 -> {
                long itemType = b(4);
                long count = b(8);
                if (itemType > 12 || count < 0) {
                    throw new IllegalArgumentException("unknown_metadata_type");
                }
                for (long index = 0; index < count; index++) {
                    f((int) itemType);
                }
            }
            default -> throw new IllegalArgumentException("unknown_metadata_type");
        }
    }
}
