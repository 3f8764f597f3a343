// Stand-in for the device's AndroidKeyStore JCA provider: keys live in memory for the process, are made from a KeyGenParameterSpec and never export their material (getEncoded() is null); AES/GCM/NoPadding and HmacSHA256 run on them.
// Installed by the host program and the tests.
package keystore;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.Mac;
import javax.crypto.MacSpi;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";
    private static final String ENGINES = "keystore.AndroidKeyStoreProvider$";
    static final Map<String, StoredKey> KEYS = Collections.synchronizedMap(new LinkedHashMap<>());

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "In-memory stand-in for the Android Keystore");
        put("KeyStore.AndroidKeyStore", ENGINES + "Store");
        put("KeyGenerator.AES", ENGINES + "AesGenerator");
        put("KeyGenerator.HmacSHA256", ENGINES + "HmacGenerator");
        put("SecretKeyFactory.AES", ENGINES + "Factory");
        put("SecretKeyFactory.HmacSHA256", ENGINES + "Factory");
        put("Cipher.AES/GCM/NoPadding", ENGINES + "GcmCipher");
        put("Cipher.AES/GCM/NoPadding SupportedKeyClasses", StoredKey.class.getName());
        put("Mac.HmacSHA256", ENGINES + "Hmac");
        put("Mac.HmacSHA256 SupportedKeyClasses", StoredKey.class.getName());
    }

    /** Puts the provider first, replacing one left by an earlier class loader. */
    public static synchronized void install() {
        Provider present = Security.getProvider(NAME);
        if (present != null && present.getClass() == AndroidKeyStoreProvider.class) return;
        if (present != null) Security.removeProvider(NAME);
        Security.insertProviderAt(new AndroidKeyStoreProvider(), 1);
    }

    /** A key held by the keystore: its material stays inside. */
    public static final class StoredKey implements SecretKey {
        final String alias;
        final String algorithm;
        final byte[] material;
        final KeyGenParameterSpec spec;
        final Date created = new Date();

        StoredKey(String alias, String algorithm, byte[] material, KeyGenParameterSpec spec) {
            this.alias = alias;
            this.algorithm = algorithm;
            this.material = material;
            this.spec = spec;
        }

        @Override public String getAlgorithm() { return algorithm; }

        @Override public String getFormat() { return null; }

        @Override public byte[] getEncoded() { return null; }

        SecretKeySpec raw() { return new SecretKeySpec(material, algorithm); }
    }

    static StoredKey stored(Key key) throws InvalidKeyException {
        if (key instanceof StoredKey) return (StoredKey) key;
        throw new InvalidKeyException("Not an AndroidKeyStore key");
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }

        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }

        @Override public Certificate engineGetCertificate(String alias) { return null; }

        @Override public Date engineGetCreationDate(String alias) {
            StoredKey key = KEYS.get(alias);
            return key == null ? null : key.created;
        }

        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            if (!(key instanceof SecretKey) || key.getEncoded() == null) {
                throw new KeyStoreException("Only secret keys with material can be imported");
            }
            KEYS.put(alias, new StoredKey(alias, key.getAlgorithm(), key.getEncoded(), null));
        }

        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Encoded key entries are not supported");
        }

        @Override public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("Certificate entries are not supported");
        }

        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }

        @Override public Enumeration<String> engineAliases() {
            synchronized (KEYS) {
                return Collections.enumeration(new java.util.ArrayList<>(KEYS.keySet()));
            }
        }

        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }

        @Override public int engineSize() { return KEYS.size(); }

        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }

        @Override public boolean engineIsCertificateEntry(String alias) { return false; }

        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }

        @Override public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The Android Keystore cannot be exported");
        }

        @Override public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) throw new IllegalArgumentException("The Android Keystore takes no input stream");
        }
    }

    abstract static class Generator extends KeyGeneratorSpi {
        private final String algorithm;
        private final int defaultBits;
        private KeyGenParameterSpec spec;
        private SecureRandom random = new SecureRandom();

        Generator(String algorithm, int defaultBits) {
            this.algorithm = algorithm;
            this.defaultBits = defaultBits;
        }

        @Override protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("A KeyGenParameterSpec is required");
        }

        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is required");
            }
            spec = (KeyGenParameterSpec) params;
            if (random != null) this.random = random;
        }

        @Override protected void engineInit(int keySize, SecureRandom random) {
            throw new IllegalStateException("A KeyGenParameterSpec is required");
        }

        @Override protected SecretKey engineGenerateKey() {
            if (spec == null) throw new IllegalStateException("Not initialized");
            int bits = spec.getKeySize() > 0 ? spec.getKeySize() : defaultBits;
            byte[] material = new byte[bits / 8];
            random.nextBytes(material);
            StoredKey key = new StoredKey(spec.getKeystoreAlias(), algorithm, material, spec);
            KEYS.put(key.alias, key);
            return key;
        }
    }

    public static final class AesGenerator extends Generator {
        public AesGenerator() { super(KeyProperties.KEY_ALGORITHM_AES, 128); }
    }

    public static final class HmacGenerator extends Generator {
        public HmacGenerator() { super(KeyProperties.KEY_ALGORITHM_HMAC_SHA256, 256); }
    }

    public static final class Factory extends SecretKeyFactorySpi {
        @Override protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("Keys are made by the keystore's KeyGenerator");
        }

        @Override protected KeySpec engineGetKeySpec(SecretKey key, Class<?> keySpec) throws InvalidKeySpecException {
            if (!(key instanceof StoredKey) || keySpec != KeyInfo.class) {
                throw new InvalidKeySpecException("Only KeyInfo of AndroidKeyStore keys");
            }
            StoredKey stored = (StoredKey) key;
            KeyGenParameterSpec spec = stored.spec;
            boolean auth = spec != null && spec.isUserAuthenticationRequired();
            return new KeyInfo(stored.alias, false, KeyProperties.ORIGIN_GENERATED, stored.material.length * 8,
                spec == null ? null : spec.getKeyValidityStart(),
                spec == null ? null : spec.getKeyValidityForOriginationEnd(),
                spec == null ? null : spec.getKeyValidityForConsumptionEnd(),
                spec == null ? 0 : spec.getPurposes(),
                spec == null ? new String[0] : spec.getEncryptionPaddings(),
                spec == null ? new String[0] : spec.getSignaturePaddings(),
                spec == null || !spec.isDigestsSpecified() ? new String[0] : spec.getDigests(),
                spec == null ? new String[0] : spec.getBlockModes(),
                auth, spec == null ? 0 : spec.getUserAuthenticationValidityDurationSeconds(),
                spec == null ? 0 : spec.getUserAuthenticationType(), false,
                spec != null && spec.isUserAuthenticationValidWhileOnBody(),
                spec != null && spec.isInvalidatedByBiometricEnrollment(),
                spec != null && spec.isUserPresenceRequired(), false,
                spec != null && spec.isUnlockedDeviceRequired(),
                KeyProperties.SECURITY_LEVEL_SOFTWARE, KeyProperties.UNRESTRICTED_USAGE_COUNT);
        }

        @Override protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException { return stored(key); }
    }

    /** AES-GCM on a keystore key; an encryption without an IV draws a random 12-byte nonce. */
    public static final class GcmCipher extends CipherSpi {
        private Cipher inner;

        private Cipher open(int mode, Key key, AlgorithmParameterSpec spec, AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            try {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding", "SunJCE");
                if (params != null) cipher.init(mode, stored(key).raw(), params, random);
                else if (spec != null) cipher.init(mode, stored(key).raw(), spec, random);
                else cipher.init(mode, stored(key).raw(), random == null ? new SecureRandom() : random);
                return cipher;
            } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
                throw e;
            } catch (Exception e) {
                throw new InvalidKeyException(e);
            }
        }

        @Override protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
            if (!"GCM".equalsIgnoreCase(mode)) throw new NoSuchAlgorithmException(mode);
        }

        @Override protected void engineSetPadding(String padding) throws javax.crypto.NoSuchPaddingException {
            if (!"NoPadding".equalsIgnoreCase(padding)) throw new javax.crypto.NoSuchPaddingException(padding);
        }

        @Override protected int engineGetBlockSize() { return 16; }

        @Override protected int engineGetOutputSize(int inputLen) { return inner.getOutputSize(inputLen); }

        @Override protected byte[] engineGetIV() { return inner == null ? null : inner.getIV(); }

        @Override protected AlgorithmParameters engineGetParameters() { return inner == null ? null : inner.getParameters(); }

        @Override protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            try {
                inner = open(opmode, key, null, null, random);
            } catch (InvalidAlgorithmParameterException e) {
                throw new InvalidKeyException(e);
            }
        }

        @Override protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            inner = open(opmode, key, params, null, random);
        }

        @Override protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            inner = open(opmode, key, null, params, random);
        }

        @Override protected void engineUpdateAAD(byte[] src, int offset, int len) { inner.updateAAD(src, offset, len); }

        @Override protected void engineUpdateAAD(ByteBuffer src) { inner.updateAAD(src); }

        @Override protected byte[] engineUpdate(byte[] input, int offset, int len) { return inner.update(input, offset, len); }

        @Override protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outputOffset)
                throws javax.crypto.ShortBufferException {
            return inner.update(input, offset, len, output, outputOffset);
        }

        @Override protected byte[] engineDoFinal(byte[] input, int offset, int len)
                throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return inner.doFinal(input, offset, len);
        }

        @Override protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outputOffset)
                throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException,
                javax.crypto.BadPaddingException {
            return inner.doFinal(input, offset, len, output, outputOffset);
        }
    }

    public static final class Hmac extends MacSpi {
        private Mac inner;

        @Override protected int engineGetMacLength() { return 32; }

        @Override protected void engineInit(Key key, AlgorithmParameterSpec params) throws InvalidKeyException {
            try {
                inner = Mac.getInstance("HmacSHA256", "SunJCE");
            } catch (Exception e) {
                throw new InvalidKeyException(e);
            }
            inner.init(stored(key).raw());
        }

        @Override protected void engineUpdate(byte input) { inner.update(input); }

        @Override protected void engineUpdate(byte[] input, int offset, int len) { inner.update(input, offset, len); }

        @Override protected byte[] engineDoFinal() { return inner.doFinal(); }

        @Override protected void engineReset() { if (inner != null) inner.reset(); }
    }
}
