package system.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.AEADBadTagException;

import org.junit.Test;

public class SystemHelperTest {
    private static final byte[] SALT = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);

    @Test
    public void argon2HashIsStableForAVariantAndClearsThePassword() {
        char[] password = "correct horse".toCharArray();
        byte[] first = SystemHelper.argon2Hash(password, SALT, "argon2id-v19-m65536-t3-p4-l32");
        assertEquals(32, first.length);
        // The caller's password is wiped on success too.
        assertArrayEquals(new char[password.length], password);
        byte[] again = SystemHelper.argon2Hash("correct horse".toCharArray(), SALT, "argon2id-v19-m65536-t3-p4-l32");
        assertArrayEquals(first, again);
        byte[] t8 = SystemHelper.argon2Hash("correct horse".toCharArray(), SALT, "argon2id-v19-m65536-t8-p4-l32");
        assertFalse(Arrays.equals(first, t8));
    }

    @Test
    public void argon2HashRejectsOtherVariantsAndSalts() {
        assertThrows(IllegalStateException.class,
            () -> SystemHelper.argon2Hash("pw".toCharArray(), SALT, "argon2id-v19-m65536-t2-p4-l32"));
        assertThrows(IllegalStateException.class,
            () -> SystemHelper.argon2Hash("pw".toCharArray(), Arrays.copyOf(SALT, 15), "argon2id-v19-m65536-t3-p4-l32"));
    }

    @Test
    public void aesGcmOpensWhatItSealsOnlyWithTheSameAad() {
        byte[] key = new byte[32];
        Arrays.fill(key, (byte) 7);
        byte[] aad = "vault".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = SystemHelper.encryptAesGcm(key, "secret".getBytes(StandardCharsets.UTF_8), aad);
        // 12-byte nonce, 6 bytes of ciphertext, 16-byte tag.
        assertEquals(12 + 6 + 16, sealed.length);
        assertArrayEquals("secret".getBytes(StandardCharsets.UTF_8), SystemHelper.decryptAesGcm(key, sealed, aad));
        assertThrows(AEADBadTagException.class,
            () -> SystemHelper.decryptAesGcm(key, sealed, "other".getBytes(StandardCharsets.UTF_8)));
        assertThrows(IllegalArgumentException.class,
            () -> SystemHelper.encryptAesGcm(new byte[16], new byte[1], aad));
    }
}
