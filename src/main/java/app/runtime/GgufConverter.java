/*
 * Validates a GGUF model file and plans a rewrite in which tensors of types 142 and 143 are stored
 * under a fallback type. readGguf parses and checks the header, keeping the raw header bytes plus
 * the byte positions of the file type value and of each tensor's type field. buildOutput then
 * takes that ModelHeader, patches a copy of the header with new types and offsets, and serialises
 * a recipe of source-to-output copy rows. All size arithmetic goes through safeAdd and
 * safeMultiply, which reject negatives and results above 0x4000000000000 with length_overflow.
 */
package app.runtime;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public abstract class GgufConverter {
    // Tensor type id -> block layout (elements per block, bytes per block)
    public static final Object blockLayouts;

    static {
        kotlin.Pair[] layouts = new kotlin.Pair[8];
        layouts[0] = new kotlin.Pair(Integer.valueOf(0), new LayoutSize(1, 4));
        layouts[1] = new kotlin.Pair(Integer.valueOf(1), new LayoutSize(1, 2));
        layouts[2] = new kotlin.Pair(Integer.valueOf(2), new LayoutSize(32, 18));
        layouts[3] = new kotlin.Pair(Integer.valueOf(8), new LayoutSize(32, 34));
        layouts[4] = new kotlin.Pair(Integer.valueOf(30), new LayoutSize(1, 2));
        layouts[5] = new kotlin.Pair(Integer.valueOf(42), new LayoutSize(64, 18));
        layouts[6] = new kotlin.Pair(Integer.valueOf(142), new LayoutSize(128, 34));
        layouts[7] = new kotlin.Pair(Integer.valueOf(143), new LayoutSize(128, 28));
        blockLayouts = kotlin.collections.MapsKt.mapOf(layouts);
    }

    /**
     * Returns the SHA-256 digest as lowercase hex, two characters per byte, with no separator and
     * no truncation (limit -1).
     */
    public static String sha256Hex(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
            return kotlin.collections.ArraysKt.joinToString(digest, "", "", "", -1, "...", b -> String.format("%02x", b));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static long safeAdd(long x, long y2) {
        // Both operands must be non-negative and their sum at most 0x4000000000000; the bound is
        // tested as x > limit - y2 so the check itself cannot overflow.
        if (x < 0 || y2 < 0 || x > 0x4000000000000L - y2) {
            throw new IllegalArgumentException("length_overflow");
        }
        return x + y2;
    }

    /**
     * Parses the header of file, throwing IllegalArgumentException with a short code on the first
     * violation; the file is closed on success and on failure.
     */
    public static ModelHeader readGguf(File file, kotlin.jvm.functions.Function0 tf) {
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            ModelHeader header;
            try {
                GgufRecordingReader reader = new GgufRecordingReader(raf, tf);
                // Positions below are taken from raw.size() and later serve as byte offsets into
                // the header copy that buildOutput patches.
                ByteArrayOutputStream raw = (ByteArrayOutputStream) reader.d;
                
                byte[] magicBytes = reader.e(4L, true);
                byte[] ggufMagic = "GGUF".getBytes(kotlin.text.Charsets.UTF_8);
                // The first four bytes must be the ASCII text GGUF and the value returned by
                // reader.b(4) must be 3.
                if (!Arrays.equals(magicBytes, ggufMagic) || (reader.b(4) != 3L)) {
                    throw new IllegalArgumentException("unsupported_gguf");
                }
                
                long tensorCountLong = reader.b(8);
                long kvCountLong = reader.b(8);
                // At least one tensor and at most 100000 of each kind of entry are required, which
                // keeps the later int casts in range.
                if (tensorCountLong < 1L || tensorCountLong > 100000L || kvCountLong > 100000L) {
                    throw new IllegalArgumentException("invalid_entry_count");
                }
                
                Set<String> keys = new LinkedHashSet();
                int kvCount = (int) kvCountLong;
                int alignment = 32;
                int alignmentTypePos = -1;
                
                for (int i = 0; i < kvCount; i++) {
                    byte[] keyBytes = reader.d(true);
                    // Keys longer than 4096 bytes, keys repeated within the file and keys that are
                    // not valid UTF-8 are rejected; decodeUtf8 throws on malformed bytes.
                    if (keyBytes.length > 4096 || !keys.add(decodeUtf8(keyBytes))) {
                        throw new IllegalArgumentException("duplicate_or_invalid_metadata_key");
                    }
                    long typeLong = reader.b(4);
                    if (typeLong > Integer.MAX_VALUE) {
                        throw new IllegalArgumentException("unknown_metadata_type");
                    }
                    String key = decodeUtf8(keyBytes);
                    if (key.equals("general.alignment")) {
                        if (typeLong != 4L) {
                            throw new IllegalArgumentException("invalid_alignment_type");
                        }
                        long val = reader.b(4);
                        // Alignment must be a power of two no larger than 65536
                        if (val < 1L || val > 65536L || ((val - 1) & val) != 0L) {
                            // Example: 48 is rejected since 47 & 48 is 32, while 64 passes since
                            // 63 & 64 is 0.
                            throw new IllegalArgumentException("invalid_alignment");
                        }
                        alignment = (int) val;
                    } else if (key.equals("general.file_type")) {
                        if (typeLong != 4L) {
                            throw new IllegalArgumentException("invalid_file_type");
                        }
                        // Remember where the file type value sits so it can be patched later
                        alignmentTypePos = raw.size();
                        reader.b(4);
                    } else {
                        reader.f((int) typeLong);
                    }
                }
                
                // metadataEnd marks where the key/value entries end and the tensor infos begin;
                // buildOutput inserts a missing file type entry there.
                int metadataEnd = raw.size();
                ArrayList<TensorInfo> tensors = new ArrayList<>();
                Set<String> tensorNames = new LinkedHashSet();
                int tensorCount = (int) tensorCountLong;
                
                for (int i = 0; i < tensorCount; i++) {
                    byte[] nameBytes = reader.d(true);
                    if (nameBytes.length == 0 || nameBytes.length > 4096) {
                        throw new IllegalArgumentException("invalid_tensor_name");
                    }
                    String name = decodeUtf8(nameBytes);
                    if (!tensorNames.add(name)) {
                        throw new IllegalArgumentException("duplicate_tensor_name");
                    }
                    long nDims = reader.b(4);
                    if (nDims < 1L || nDims > 4L) {
                        throw new IllegalArgumentException("invalid_dimensions");
                    }
                    int dims = (int) nDims;
                    ArrayList<Long> shape = new ArrayList<>(dims);
                    for (int j = 0; j < dims; ++j) {
                        shape.add(reader.b(8));
                    }
                    if (!shape.isEmpty()) {
                        for (long dim : shape) {
                            if (dim < 1L || dim > 0x4000000000000L) {
                                throw new IllegalArgumentException("invalid_extent");
                            }
                        }
                    }
                    
                    // typePos is taken before the type field; buildOutput overwrites the type here
                    // and the offset in the eight bytes after it.
                    int typePos = raw.size();
                    long type = reader.b(4);
                    long offset = reader.b(8);
                    if (type > Integer.MAX_VALUE || !((Map) blockLayouts).containsKey((int) type)) {
                        throw new IllegalArgumentException("unsupported_tensor_layout");
                    }
                    
                    LayoutSize layout = (LayoutSize) kotlin.collections.MapsKt.getValue((Map) blockLayouts, (int) type);
                    long elements = 1L;
                    for (long extent : shape) {
                        elements = safeMultiply(elements, extent);
                    }
                    // Only the first extent must be a multiple of the block width. Example: shape
                    // [4096, 32] with type 2 (32 elements, 18 bytes per block) has 131072
                    // elements, so 4096 blocks and 73728 bytes.
                    if ((((Number) ((List) shape).get(0)).longValue() % layout.width) != 0L) {
                        throw new IllegalArgumentException("invalid_block_shape");
                    }
                    long bytesRequired = safeMultiply(elements / layout.width, layout.bytes);
                    // Offsets are relative to the data section and must be multiples of the
                    // alignment.
                    if ((offset % alignment) != 0L) {
                        throw new IllegalArgumentException("invalid_tensor_alignment");
                    }
                    
                    tensors.add(new TensorInfo(name, shape, (int) type, offset, bytesRequired, typePos));
                }
                
                int headerEnd = raw.size();
                // Data starts at headerEnd rounded up to the alignment: headerEnd 1000 with
                // alignment 32 gives 1024.
                long dataStart = (safeAdd(headerEnd, alignment - 1) / alignment) * alignment;
                long prevEnd = 0L;
                
                Iterable sortTensors = kotlin.collections.CollectionsKt.sortedWith(tensors, new Comparator() {
                    public int compare(Object obj, Object obj2) {
                        long o1Offset = ((TensorInfo) obj).offset;
                        long o2Offset = ((TensorInfo) obj2).offset;
                        return o1Offset > o2Offset ? 1 : (o1Offset == o2Offset ? 0 : -1);
                    }
                });
                
                // Sorted by offset, each tensor must start at or after the previous one's end, and
                // its end counted from dataStart must not exceed reader.a, the value stored as
                // fileBytes.
                for (TensorInfo tensor : (List<TensorInfo>) sortTensors) {
                    if (tensor.offset < prevEnd) {
                        throw new IllegalArgumentException("overlapping_tensors");
                    }
                    prevEnd = safeAdd(tensor.offset, tensor.byteCount);
                    if (safeAdd(dataStart, prevEnd) > reader.a) {
                        throw new IllegalArgumentException("truncated_tensor_data");
                    }
                }
                
                reader.e(dataStart - headerEnd, false);
                // fileTypePosition is null when the file has no general.file_type entry, which
                // tells buildOutput to insert one.
                header = new ModelHeader(reader.a, Objects.requireNonNull(raw.toByteArray()), headerEnd, metadataEnd, alignmentTypePos >= 0 ? alignmentTypePos : null, alignment, tensors);
            } catch (Throwable e) {
                // Close the file, attaching any close failure to the original error
                kotlin.io.CloseableKt.closeFinally(raf, e);
                throw e;
            }
            raf.close();
            return header;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Strict UTF-8 decoding: malformed or unmappable input throws CharacterCodingException instead
     * of being replaced.
     */
    public static String decodeUtf8(byte[] bytes) throws CharacterCodingException {
        CharsetDecoder dec = kotlin.text.Charsets.UTF_8.newDecoder();
        CodingErrorAction action = CodingErrorAction.REPORT;
        String decoded = dec.onMalformedInput(action).onUnmappableCharacter(action).decode(ByteBuffer.wrap(bytes)).toString();
        return decoded;
    }

    public static long safeMultiply(long x, long y2) {
        // The multiplier must be positive, so a zero extent or zero block size is rejected; the
        // bound is tested by division so the check cannot overflow.
        if (x < 0 || y2 <= 0 || x > 0x4000000000000L / y2) {
            throw new IllegalArgumentException("length_overflow");
        }
        return x * y2;
    }


    /**
     * Requires at least one tensor of type 142 or 143; those are retyped to options.fallbackType
     * while others keep their type, and every tensor gets a new aligned output offset.
     */
    public static ConversionPlan buildOutput(ModelHeader header, ConvertOptions options) {
        try {
            int alignment = header.alignment;
            int metadataEnd = header.metadataEnd;
            Integer alignmentTypePos = header.fileTypePosition;
            byte[] rawHeader = header.raw;
            int fileType = options.fileType;
            List<TensorInfo> tensors = header.tensors;
            
            boolean hasCustomTypes = false;
            for (TensorInfo t : tensors) {
                if (t.type == 142 || t.type == 143) {
                    hasCustomTypes = true;
                    break;
                }
            }
            
            if (!hasCustomTypes) {
                throw new IllegalArgumentException("no_custom_tensors");
            }
            
            // Only the bytes up to headerEnd are kept; the padding is recomputed for the output.
            byte[] headerBytes = Arrays.copyOf(rawHeader, header.headerEnd);
            int fileTypeFieldDelta = 0;
            
            if (alignmentTypePos == null) {
                // No file type entry yet: insert one at the end of the metadata and bump the entry count
                byte[] keyBytes = "general.file_type".getBytes(kotlin.text.Charsets.UTF_8);
                // The entry is an 8-byte key length, the key bytes, a 4-byte value type 4 and the
                // 4-byte file type, so the buffer is key length plus 16: 33 bytes for this 17-byte
                // key.
                ByteBuffer kv = ByteBuffer.allocate(keyBytes.length + 16)
                        .order(ByteOrder.LITTLE_ENDIAN)
                        .putLong(keyBytes.length)
                        .put(keyBytes)
                        .putInt(4)
                        .putInt(fileType);
                byte[] kvBytes = kv.array();
                // Every tensor info after metadataEnd moves by this many bytes, so the recorded
                // type positions are shifted by it below.
                fileTypeFieldDelta = kvBytes.length;
                headerBytes = kotlin.collections.ArraysKt.plus(
                        kotlin.collections.ArraysKt.plus(kotlin.collections.ArraysKt.copyOfRange(headerBytes, 0, metadataEnd), kvBytes),
                        kotlin.collections.ArraysKt.copyOfRange(headerBytes, metadataEnd, headerBytes.length)
                );
                ByteBuffer headerBuf = ByteBuffer.wrap(headerBytes).order(ByteOrder.LITTLE_ENDIAN);
                // Offset 16 holds the key/value count in the GGUF header, after the 4-byte magic,
                // 4-byte version and 8-byte tensor count.
                headerBuf.putLong(16, safeAdd(headerBuf.getLong(16), 1L));
            } else {
                // An existing entry only has its 4-byte value overwritten, leaving every position
                // unchanged.
                ByteBuffer.wrap(headerBytes).order(ByteOrder.LITTLE_ENDIAN).putInt(alignmentTypePos.intValue(), fileType);
            }
            
            long payloadStart = (safeAdd(headerBytes.length, alignment - 1) / alignment) * alignment;
            // The padded output header may not exceed 67108864 bytes (64 MiB).
            if (payloadStart > 67108864L) {
                throw new IllegalArgumentException("output_header_too_large");
            }
            
            // copyOf pads with zero bytes up to payloadStart.
            byte[] recipeHeaderBytes = Arrays.copyOf(headerBytes, (int)payloadStart);
            ByteBuffer recipeHeaderBuf = ByteBuffer.wrap(recipeHeaderBytes).order(ByteOrder.LITTLE_ENDIAN);
            long outputOffset = 0L;
            int sourceFallbackCount = 0;
            ArrayList<ConversionRow> rows = new ArrayList<>();
            
            // Tensors are visited by ascending source offset, so the output keeps the source's
            // tensor order and output offsets are assigned in that order.
            Iterable sortedTensors = kotlin.collections.CollectionsKt.sortedWith(tensors, new Comparator() {
                public int compare(Object obj, Object obj2) {
                    long o1Offset = ((TensorInfo) obj).offset;
                    long o2Offset = ((TensorInfo) obj2).offset;
                    return o1Offset > o2Offset ? 1 : (o1Offset == o2Offset ? 0 : -1);
                }
            });
            
            for (TensorInfo tensor : (List<TensorInfo>) sortedTensors) {
                boolean isFp32 = tensor.type == 142 || tensor.type == 143;
                // Example: a type-142 tensor (128 elements in 34 bytes) of 34816 bytes holds
                // 131072 elements; with fallback type 8 (32 elements in 34 bytes) it becomes 4096
                // blocks, 139264 bytes.
                int targetType = isFp32 ? options.fallbackType : tensor.type;
                if (isFp32) {
                    sourceFallbackCount++;
                }
                
                LayoutSize sourceLayout = (LayoutSize) kotlin.collections.MapsKt.getValue((Map) blockLayouts, tensor.type);
                LayoutSize targetLayout = (LayoutSize) kotlin.collections.MapsKt.getValue((Map) blockLayouts, targetType);
                long sourceElements = safeMultiply(tensor.byteCount / sourceLayout.bytes, sourceLayout.width);
                // The element count must fill whole target blocks, otherwise invalid_output_shape.
                if ((sourceElements % targetLayout.width) != 0L) {
                    throw new IllegalArgumentException("invalid_output_shape");
                }
                
                long targetBytes = safeMultiply(sourceElements / targetLayout.width, targetLayout.bytes);
                // Patch the tensor info: type id followed by the data offset
                int infoPos = tensor.typePosition + fileTypeFieldDelta;
                recipeHeaderBuf.putInt(infoPos, targetType);
                recipeHeaderBuf.putLong(infoPos + 4, outputOffset);
                
                // Each row copies the source's byteCount from raw header length plus tensor offset
                // to payloadStart plus output offset, along with the source and target type ids.
                rows.add(new ConversionRow(
                    safeAdd(rawHeader.length, tensor.offset),
                    safeAdd(payloadStart, outputOffset),
                    tensor.byteCount,
                    tensor.type,
                    targetType
                ));
                // The next offset is rounded up to the alignment, so padding follows each tensor:
                // 100 bytes at alignment 32 advance the offset by 128.
                outputOffset = (safeAdd(safeAdd(outputOffset, targetBytes), alignment - 1) / alignment) * alignment;
            }
            
            long outputFileBytes = safeAdd(payloadStart, outputOffset);
            // The fixed part is 68 bytes: an 8-byte tag, three 8-byte sizes, a 32-byte SHA-256 of
            // the raw header and a 4-byte row count; each row adds 32 bytes (three longs and two
            // ints).
            ByteBuffer recipeBuf = ByteBuffer.allocate(68 + rows.size() * 32)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .put("SPRLC002".getBytes(kotlin.text.Charsets.UTF_8))
                    .putLong(header.fileBytes)
                    .putLong(outputFileBytes)
                    .putLong(rawHeader.length)
                    .put(MessageDigest.getInstance("SHA-256").digest(rawHeader))
                    .putInt(rows.size());
            
            for (ConversionRow row : rows) {
                recipeBuf.putLong(row.source)
                        .putLong(row.output)
                        .putLong(row.bytes)
                        .putInt(row.from)
                        .putInt(row.to);
            }
            
            byte[] recipeBytes = recipeBuf.array();
            return new ConversionPlan(header, recipeHeaderBytes, recipeBytes, rows, outputFileBytes, sourceFallbackCount, options);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
