package app.runtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Reading a GGUF v3 header and planning its derivative (the SPRLC002 recipe). */
public final class GgufConverterTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * A v3 file with alignment 32: a 128x2 tensor of the given type at 0 (firstBytes long, numbered
     * 1, 2, ...), then the f32 values 1..4.
     */
    static byte[] gguf(int firstType, int firstBytes) throws Exception {
        int second = (firstBytes + 31) / 32 * 32;
        ByteBuffer header = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        header.put("GGUF".getBytes(StandardCharsets.US_ASCII)).putInt(3).putLong(2).putLong(1);
        string(header, "general.alignment");
        header.putInt(4).putInt(32);
        string(header, "blk.0.w");
        header.putInt(2).putLong(128).putLong(2).putInt(firstType).putLong(0);
        string(header, "blk.0.norm");
        header.putInt(1).putLong(4).putInt(0).putLong(second);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(Arrays.copyOf(header.array(), (header.position() + 31) / 32 * 32));
        byte[] packed = new byte[second];
        for (int i = 0; i < firstBytes; i++) {
            packed[i] = (byte) (i + 1);
        }
        bytes.write(packed);
        bytes.write(floats(1f, 2f, 3f, 4f));
        return bytes.toByteArray();
    }

    private File model(int firstType, int firstBytes) throws Exception {
        File file = temp.newFile();
        Files.write(file.toPath(), gguf(firstType, firstBytes));
        return file;
    }

    private static void string(ByteBuffer buffer, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        buffer.putLong(bytes.length).put(bytes);
    }

    static byte[] floats(float... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (float value : values) {
            buffer.putFloat(value);
        }
        return buffer.array();
    }

    @Test
    public void plansTheDerivativeInSourceOrder() throws Exception {
        ModelHeader header = GgufConverter.readGguf(model(142, 68), () -> kotlin.Unit.INSTANCE);
        assertEquals(2, header.tensors.size());
        assertNull(header.fileTypePosition);
        // raw holds the header and its padding, so its length is where tensor data starts.
        assertEquals(0, header.raw.length % 32);

        ConversionPlan plan = GgufConverter.buildOutput(header, ConvertOptions.Q4_0);
        assertEquals(1, plan.convertedTensors);
        // general.file_type is added (33 bytes), so the header grows and is padded again.
        long payloadStart = (header.headerEnd + 33 + 31) / 32 * 32;
        // 256 elements of type 142 become 8 q4_0 blocks of 18 bytes (144, padded to 160); the
        // f32 tensor follows unchanged, padded to the alignment like every tensor.
        assertEquals(payloadStart + 160 + 32, plan.outputBytes);
        ConversionRow first = (ConversionRow) plan.rows.get(0);
        ConversionRow second = (ConversionRow) plan.rows.get(1);
        assertEquals(142, first.from);
        assertEquals(2, first.to);
        assertEquals(header.raw.length, first.source);
        assertEquals(payloadStart, first.output);
        assertEquals(payloadStart + 160, second.output);
        assertArrayEquals("SPRLC002".getBytes(StandardCharsets.US_ASCII), Arrays.copyOf(plan.binary, 8));
        assertEquals(68 + 2 * 32, plan.binary.length);
    }

    @Test
    public void fileWithoutCustomTensorsHasNoPlan() throws Exception {
        ModelHeader header = GgufConverter.readGguf(model(8, 272), () -> kotlin.Unit.INSTANCE);
        try {
            GgufConverter.buildOutput(header, ConvertOptions.Q2_0);
            fail();
        } catch (IllegalArgumentException error) {
            assertEquals("no_custom_tensors", error.getMessage());
        }
    }

    @Test
    public void truncatedTensorDataIsRejected() throws Exception {
        File file = model(142, 68);
        byte[] bytes = Files.readAllBytes(file.toPath());
        Files.write(file.toPath(), Arrays.copyOf(bytes, bytes.length - 1));
        try {
            GgufConverter.readGguf(file, () -> kotlin.Unit.INSTANCE);
            fail();
        } catch (IllegalArgumentException error) {
            assertEquals("truncated_tensor_data", error.getMessage());
        }
    }
}
