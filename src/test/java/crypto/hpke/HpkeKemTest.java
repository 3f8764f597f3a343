package crypto.hpke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class HpkeKemTest {
    @Test
    public void derivesTheDhkemX25519SharedSecret() {
        // Ephemeral and recipient keys of RFC 9180 appendix A.1.1; the expected secret is what
        // Bouncy Castle's DHKEM(X25519, HKDF-SHA256) encapsulation gives for them.
        X25519PrivateKeyParameters ephemeral = new X25519PrivateKeyParameters(
            Hex.decode("52c4a758a802cd8b936eceea314432798d5baf2d7e9235dc084ab1b9cfa2f736"));
        byte[] recipient = Hex.decode("3948cfe0ad1ddb695d780e59077195da6c56506b207329794c1e0bbd4b3d2d3c");
        HpkeKem kem = new HpkeKem();
        AsymmetricKeyParameter recipientKey = kem.deserializePublicKey(recipient);
        kem.agreement.init(ephemeral);
        byte[] dh = new byte[kem.agreement.getAgreementSize()];
        kem.agreement.calculateAgreement(recipientKey, dh, 0);
        byte[] enc = kem.serializePublicKey(ephemeral.generatePublicKey());
        byte[] secret = kem.deriveSharedSecret(dh, Arrays.concatenate(enc, kem.serializePublicKey(recipientKey)));
        assertArrayEquals(Hex.decode("468a36b7d076033e015d61f05f72bce70e8e4484e10292da90367d2d72bb4e62"), secret);
    }

    @Test
    public void rejectsPublicKeysOfTheWrongLength() {
        HpkeKem kem = new HpkeKem();
        assertThrows(IllegalArgumentException.class, () -> kem.deserializePublicKey(new byte[31]));
        assertThrows(NullPointerException.class, () -> kem.deserializePublicKey(null));
    }
}
