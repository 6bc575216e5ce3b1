package unnamed;

import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

public final class ObfuscatedPreferences {
    public final SharedPreferences preferences;
    public final PolicyContext obfuscator;
    public SharedPreferences.Editor editor;

    public ObfuscatedPreferences(SharedPreferences preferences, PolicyContext policyContext) {
        this.preferences = preferences;
        this.obfuscator = policyContext;
        this.editor = null;
    }

    public void putEncryptedString(String key, String value) {
        if (this.editor == null) {
            this.editor = this.preferences.edit();
        }

        AesObfuscator obfuscator = (AesObfuscator) this.obfuscator;
        if (obfuscator == null) throw null;
        try {
            String obfuscated;
            if (value != null) {
                String dataToObfuscate = "com.android.vending.licensing.AESObfuscator-1|" + value;
                byte[] dataAsBytes = dataToObfuscate.getBytes("UTF-8");
                byte[] encryptedData = obfuscator.cipher.doFinal(dataAsBytes);
                obfuscated = ByteDecoder.encode(encryptedData);
            } else {
                obfuscated = null;
            }
            this.editor.putString(key, obfuscated);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Invalid environment", e);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Invalid environment", e);
        }

    }

    /**
     * A missing key gives defaultValue, and so does a stored value that decrypt rejects with
     * ValidationException.
     */
    public String getDecryptedString(String key, String defaultValue) {
        String encryptedValue = this.preferences.getString(key, null);
        if (encryptedValue != null) {
            try {
                AesObfuscator obfuscator = (AesObfuscator) this.obfuscator;
                defaultValue = obfuscator.decrypt(encryptedValue);
            } catch (ValidationException e) {
                // keep the default value
            }
        }
        return defaultValue;
    }
}
