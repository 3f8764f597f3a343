package app.runtime;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads a GGUF header. It keeps only selected scalar metadata and, when targetName is non-null,
 * the named tensor's type, shape and data offset. Reads never go past the first 64 MiB. parse()
 * moves the cursor fields, so one instance serves one parse at a time.
 */
public final class GgufReader {
    public final File file;
    public final String targetName;
    public RandomAccessFile input;
    public long size;
    public long position;
    public boolean littleEndian = true;
    public final byte[] buffer = new byte[65536];
    /**
     * -1 marks an empty window, so the first readUnsignedByte always loads the buffer.
     */
    public long bufferStart = -1;
    public int bufferLength;

    public GgufReader(File file, String targetName) {
        this.file = file;
        this.targetName = targetName;
    }

    public GgufHeader parse() throws IOException {
        ArrayList<Long> dimensions = null;
        GgufTensorSelection target = null;
        try (RandomAccessFile input = new RandomAccessFile(file, "r")) {
            this.input = input;
            position = 0;
            littleEndian = true;
            bufferStart = -1;
            bufferLength = 0;
            // Capping size at 64 MiB (67108864 bytes) makes a header that claims huge lengths fail
            // in require() instead of scanning the whole file.
            size = Math.min(input.length(), 67108864L);
            // The magic is checked before byte order is known, so it is always read little-endian.
            if (readUnsignedInt(4) != 1179993927L) {
                throw new IllegalArgumentException("Not a GGUF file");
            }
            long version = readUnsignedInt(4);
            // If the version is not 2 or 3 when read little-endian, it is retried byte-swapped. A
            // match switches every later read to big-endian. Example: 3 stored big-endian reads as
            // 0x03000000 and swaps back to 3.
            if (version < 2 || version >= 4) {
                version = Integer.reverseBytes((int) version) & 0xffffffffL;
                littleEndian = false;
            }
            if (version < 2 || version >= 4) {
                throw new IllegalArgumentException("Unsupported GGUF version");
            }
            long tensorCount = readLength();
            long metadataCount = readLength();
            if (metadataCount > 65536) {
                throw new IllegalArgumentException("Oversized GGUF metadata count");
            }
            LinkedHashMap<String, Object> values = new LinkedHashMap<>();
            LinkedHashSet<String> arrays = new LinkedHashSet<>();
            // The cast is exact because metadataCount was capped at 65536 above.
            for (int index = 0; index < (int) metadataCount; index++) {
                String key = readString(4096, true);
                String tag = StringsKt.substringBefore(key, '.', key);
                // Only these keys are decoded: the architecture, the alignment (only when a tensor
                // is sought), and keys whose prefix is a KvCacheSizing key and whose suffix is in
                // INTEGER_TYPES. Every other value is skipped without being allocated.
                boolean keep = key.equals("general.architecture");
                keep |= targetName != null && key.equals("general.alignment");
                keep |= (KvCacheSizing.llamaFamilies.contains(tag) || KvCacheSizing.hybridFamilies.contains(tag))
                        && KvCacheSizing.metadataSuffixes.contains(StringsKt.substringAfter(key, '.', key));
                int type = (int) readUnsignedInt(4);
                // Duplicates are rejected only among kept keys. A repeated skipped key passes.
                if (keep && (values.containsKey(key) || arrays.contains(key))) {
                    throw new IllegalArgumentException("Duplicate GGUF metadata key");
                }
                // Type 9 is an array. A kept array records only its key, never its items. The
                // 2,000,000 cap keeps the int casts below exact.
                if (type == 9) {
                    if (keep) {
                        arrays.add(key);
                    }
                    int itemType = (int) readUnsignedInt(4);
                    long count = readLength();
                    if (count > 2_000_000) {
                        throw new IllegalArgumentException("Oversized GGUF array");
                    }
                    if (itemType == 8) {
                        for (int itemIndex = 0; itemIndex < (int) count; itemIndex++) {
                            readString(4096, false);
                        }
                    } else {
                        // An overflow here throws ArithmeticException, which leaves parse
                        // uncaught.
                        long bytes = Math.multiplyExact(count, typeSize(itemType));
                        require(bytes);
                        position += bytes;
                    }
                } else {
                    Object value = readValue(type, keep);
                    if (keep && value != null) {
                        values.put(key, value);
                    }
                }
            }
            // Byte offset where the tensor infos begin.
            long metadataSize = position;
            LinkedHashMap<Integer, Long> tensorTypeCounts = new LinkedHashMap<>();
            // Tensor infos are read on a best-effort basis: when they are malformed only the metadata is returned.
            try {
                // Only IllegalArgumentException and ArithmeticException are swallowed here.
                // IOException still propagates.
                if (tensorCount > 200_000) {
                    throw new IllegalArgumentException("Oversized GGUF tensor count");
                }
                for (int index = 0; index < (int) tensorCount; index++) {
                    // Tensor names are decoded only when a target is sought. Otherwise currentName
                    // is null and no dimensions are collected.
                    boolean selected = targetName != null;
                    String currentName = readString(256, selected);
                    int dimensionCount = (int) readUnsignedInt(4);
                    // Rank must be 1 to 8.
                    if (dimensionCount < 1 || dimensionCount >= 9) {
                        throw new IllegalArgumentException("Invalid tensor rank");
                    }
                    dimensions = currentName != null && currentName.equals(targetName) ? new ArrayList<>() : null;
                    long elements = 1;
                    for (int dimensionIndex = 0; dimensionIndex < dimensionCount; dimensionIndex++) {
                        long dimension = readLength();
                        if (dimensions != null) {
                            dimensions.add(dimension);
                        }
                        elements = Math.multiplyExact(elements, dimension);
                    }
                    int type = (int) readUnsignedInt(4);
                    // An offset with the top bit set comes back negative. It is rejected only for
                    // the selected tensor.
                    long offset = readUnsignedInt(8);
                    // Sums element counts per tensor type, not tensor counts. Example: type-0
                    // tensors of 4×8 and 16 give {0: 48}.
                    tensorTypeCounts.put(type, Math.addExact(tensorTypeCounts.getOrDefault(type, 0L), elements));
                    if (dimensions != null) {
                        // A second tensor with the target name, or a non-positive dimension,
                        // discards all tensor info, not just the selection.
                        if (target != null || offset < 0 || dimensions.stream().anyMatch(value -> value <= 0)) {
                            throw new IllegalArgumentException("Duplicate or invalid selected tensor");
                        }
                        target = new GgufTensorSelection(currentName, type, dimensions, offset, 0);
                    }
                }
                if (target != null) {
                    Object configured = values.get("general.alignment");
                    // An array-valued alignment is invalid. An absent one defaults to 32. Only a
                    // Long value is used; a Float, Boolean or String is invalid.
                    long alignment = arrays.contains("general.alignment") ? -1 : configured == null ? 32 : configured instanceof Long item ? item : -1;
                    if (alignment >= 1 && alignment <= 1048576 && (alignment & alignment - 1) == 0) {
                        // Rounds position up to a multiple of alignment. Example: position 1000
                        // with alignment 32 gives 1031/32*32 = 1024.
                        long dataOffset = Math.multiplyExact(Math.addExact(position, alignment - 1) / alignment, alignment);
                        // Compared with the real file length, not the capped size, because tensor
                        // data may lie past the 64 MiB window.
                        if (dataOffset <= input.length()) {
                            target = GgufTensorSelection.withDataOffset(target, dataOffset);
                        } else {
                            throw new IllegalArgumentException("Truncated tensor data");
                        }
                    } else {
                        throw new IllegalArgumentException("Invalid tensor alignment");
                    }
                }
            } catch (IllegalArgumentException | ArithmeticException error) {
                tensorTypeCounts.clear();
                target = null;
            }
            return new GgufHeader(values, arrays, metadataSize, tensorTypeCounts, target);
        } catch (IOException error) {
            throw rethrow(error);
        }
    }

    /**
     * Integer kinds return Long, 6 returns Float, 12 returns Double, and 7 returns Boolean.
     * Skipped values are still bounds-checked, and an unsupported type throws even when skipped.
     */
    public Object readValue(int type, boolean keep) {
        if (type == 8) {
            return readString(4096, keep);
        }
        long bytes = typeSize(type);
        if (!keep) {
            require(bytes);
            position += bytes;
            return null;
        }
        return switch (type) {
            case 0 -> (long) readUnsignedByte();
            case 1 -> (long) (byte) readUnsignedByte();
            case 2, 3 -> {
                // Example: bytes 0x12 0x34 assemble to 0x3412, and big-endian input swaps that to
                // 0x1234.
                int value = readUnsignedByte() | (readUnsignedByte() << 8);
                if (!littleEndian) {
                    value = ((value & 0xff) << 8) | ((value >>> 8) & 0xff);
                }
                yield type == 3 ? (long) (short) value : (long) value;
            }
            case 4 -> readUnsignedInt(4);
            case 5 -> (long) (int) readUnsignedInt(4);
            case 6 -> Float.intBitsToFloat((int) readUnsignedInt(4));
            case 7 -> {
                int value = readUnsignedByte();
                if (value > 1) {
                    throw new IllegalArgumentException("Invalid GGUF bool");
                }
                yield value == 1;
            }
            // Type 10 rejects values with the top bit set; type 11 may be negative.
            case 10 -> readLength();
            case 11 -> readUnsignedInt(8);
            case 12 -> Double.longBitsToDouble(readUnsignedInt(8));
            default -> throw new IllegalArgumentException("Unsupported GGUF scalar type");
        };
    }

    /**
     * Skipped strings are bounded only by the remaining window, not by maxBytes.
     */
    public String readString(long maxBytes, boolean keep) {
        long length = readLength();
        if (!keep) {
            require(length);
            position += length;
            return null;
        }
        if (length > maxBytes) {
            throw new IllegalArgumentException("Oversized GGUF metadata string");
        }
        require(length);
        byte[] bytes = new byte[(int) length];
        for (int index = 0; index < bytes.length; index++) {
            bytes[index] = (byte) readUnsignedByte();
        }
        return new String(bytes, Charsets.UTF_8);
    }

    public long readLength() {
        // Values of 2^63 and above appear negative as a long and are rejected.
        long value = readUnsignedInt(8);
        if (value < 0) {
            throw new IllegalArgumentException("GGUF length overflow");
        }
        return value;
    }

    public long readUnsignedInt(int bytes) {
        require(bytes);
        long value = 0;
        for (int index = 0; index < bytes; index++) {
            value |= (long) readUnsignedByte() << ((littleEndian ? index : bytes - 1 - index) * 8);
        }
        return value;
    }

    public int readUnsignedByte() {
        require(1);
        // Refills the window from position, with at most 64 KiB and never past the capped size.
        if (position < bufferStart || position >= bufferStart + bufferLength) {
            bufferStart = position;
            bufferLength = (int) Math.min(buffer.length, size - position);
            try {
                input.seek(position);
                input.readFully(buffer, 0, bufferLength);
            } catch (IOException error) {
                throw rethrow(error);
            }
        }
        return buffer[(int) (position++ - bufferStart)] & 255;
    }

    public void require(long bytes) {
        // Written as size - position so that a huge byte count cannot overflow the comparison.
        // Negative counts are rejected too.
        if (bytes < 0 || bytes > size - position) {
            throw new IllegalArgumentException("Truncated or oversized GGUF metadata");
        }
    }

    /**
     * Types 8 and 9 have no fixed width and throw here.
     */
    public static long typeSize(int type) {
        return switch (type) {
            case 0, 1, 7 -> 1;
            case 2, 3 -> 2;
            case 4, 5, 6 -> 4;
            case 10, 11, 12 -> 8;
            default -> throw new IllegalArgumentException("Unsupported GGUF type: " + type);
        };
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
