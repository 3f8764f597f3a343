package uniffi.sprite_e2e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class E2eDeviceTest {
    private static E2eDevice open(File dir, int seed) throws Exception {
        byte[] deviceSeed = new byte[32];
        deviceSeed[0] = (byte) seed;
        return E2eDevice.Companion.open(new File(dir, "v1/device").getAbsolutePath(), deviceSeed, new byte[32]);
    }

    @Test
    public void aLibraryErrorIsLiftedToItsE2eExceptionVariant() throws Exception {
        File dir = Files.createTempDirectory("e2e").toFile();
        try (E2eDevice device = open(dir, 1)) {
            device.epoch_I7RO_PI("no-such-group".getBytes());
            fail("an unknown group has no epoch");
        } catch (E2eException.Invalid e) {
            assertEquals("v1=unknown group", e.getMessage());
        }
    }

    @Test
    public void aDestroyedDeviceRefusesCalls() throws Exception {
        File dir = Files.createTempDirectory("e2e").toFile();
        E2eDevice device = open(dir, 2);
        assertEquals(36, device.deviceId().length());
        device.close();
        try {
            device.groups();
            fail("the handle is released");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().equals("E2eDevice object has already been destroyed"));
        }
    }
}
