package unnamed;

import java.security.GeneralSecurityException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES obfuscation of the licence cache: the key comes from a salt, the package name and the
 * device id, so the cached values read back only on this device for this app. Each value carries
 * a fixed header, checked when it is read back.
 */
public final class AesObfuscator implements PolicyContext {
    public static final String HEADER = "com.android.vending.licensing.AESObfuscator-1|";
    public static final byte[] IV = {16, 74, 71, -80, 32, 101, -47, 72, 117, -14, 0, -29, 70, 65, -12, 74};

    public final Cipher cipher;
    public final Cipher decipher;

    public AesObfuscator(byte[] salt, String applicationId, String deviceId) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            KeySpec keySpec = new PBEKeySpec((applicationId + deviceId).toCharArray(), salt, 1024, 256);
            SecretKey secret = new SecretKeySpec(factory.generateSecret(keySpec).getEncoded(), "AES");
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(IV));
            decipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(IV));
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    public String decrypt(String obfuscated) throws ValidationException {
        try {
            String result = new String(decipher.doFinal(ByteDecoder.decodeBytes(obfuscated)), "UTF-8");
            if (!result.startsWith(HEADER)) {
                throw new ValidationException("Header not found (invalid data or key): " + obfuscated);
            }
            return result.substring(HEADER.length());
        } catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            throw new ValidationException(e.getMessage() + ":" + obfuscated);
        }
    }
}
