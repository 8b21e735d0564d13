package com.ralsavo.sd3prj.security.device;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Ciphers for the private files, the contacts backup and the FET session payload. The key and IV
 * are made on first use on this device and kept in the app's settings (SpfsCipherKey).
 */
public class CipherHelper {

    private static synchronized byte[] getKeyMaterial() {
        String stored = PrefsHelper.getString("SpfsCipherKey", null, "SpfsCategory");
        if (stored == null) {
            byte[] material = new byte[32];
            new SecureRandom().nextBytes(material);
            stored = Base64.encodeToString(material, Base64.NO_WRAP);
            PrefsHelper.putString("SpfsCipherKey", stored, "SpfsCategory");
        }
        return Base64.decode(stored, Base64.NO_WRAP);
    }

    private static Cipher getCipher(int mode) {
        byte[] material = getKeyMaterial();
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(material, 0, 16, "AES"), new IvParameterSpec(material, 16, 16));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Cipher getEncryptCipher() {
        return getCipher(Cipher.ENCRYPT_MODE);
    }

    public static Cipher getDecryptCipher() {
        return getCipher(Cipher.DECRYPT_MODE);
    }
}
