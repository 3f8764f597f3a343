package app.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class CodecToolsTest {
    private static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) hex.append(String.format("%02x", b & 255));
        return hex.toString();
    }

    private static File file(byte[] content) throws Exception {
        File file = File.createTempFile("model", ".gguf");
        file.deleteOnExit();
        Files.write(file.toPath(), content);
        return file;
    }

    @Test
    public void sourceDigestHashesTheFileOnlyWhileItStillMatchesItsHeader() throws Exception {
        byte[] content = new byte[200_000];
        for (int i = 0; i < content.length; i++) content[i] = (byte) (i * 31);
        byte[] header = Arrays.copyOf(content, 100);
        ModelHeader source = new ModelHeader(content.length, header, 100, 100, null, 32, new ArrayList());
        assertEquals(sha256(content), CodecTools.sourceDigest(file(content), source, () -> false));

        byte[] changed = content.clone();
        changed[10] ^= 1;
        try {
            CodecTools.sourceDigest(file(changed), source, () -> false);
            fail("a changed header was accepted");
        } catch (BridgeException e) {
            assertEquals("source_changed", e.code);
        }
        try {
            CodecTools.sourceDigest(file(Arrays.copyOf(content, 150_000)), source, () -> false);
            fail("a truncated file was accepted");
        } catch (BridgeException e) {
            assertEquals("source_changed", e.code);
        }
    }

    @Test
    public void aCancelledHashStopsWithTheCancellation() throws Exception {
        File big = file(new byte[300_000]);
        try {
            CodecTools.sha256(big, () -> { throw new IllegalStateException("cancelled"); });
            fail("hashing ignored the cancellation");
        } catch (IllegalStateException e) {
            assertEquals("cancelled", e.getMessage());
        }
    }

    @Test
    public void runCodecParsesTheChildsJsonAndRefusesAFailedRun() throws Exception {
        JSONObject result = CodecTools.runCodec(new File("/models/a.gguf"),
            Arrays.asList("sh", "-c", "printf '{\"ok\":true,\"input\":\"%s\"}' \"$0\""), () -> false);
        assertEquals(true, result.getBoolean("ok"));
        assertEquals("/models/a.gguf", result.getString("input"));
        try {
            CodecTools.runCodec(new File("/models/a.gguf"), Arrays.asList("sh", "-c", "echo '{}'; exit 3"), () -> false);
            fail("a failed run was accepted");
        } catch (ServiceException e) {
            assertEquals("verification_failed", e.getMessage());
        }
    }
}
