/*
 * Decrypts Base64 text with AES under a key built from the fixed bytes in keyBytes, returning null
 * for null input or for any failure.
 */
package com.mirevik.jumypanel;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    public static final byte[] keyBytes = "REPLACE_WITH_KEY".getBytes();

    @TargetApi(Build.VERSION_CODES.FROYO)
    public static String decrypt(String encryptedText) {
        if (encryptedText == null)
            return null;
        Key key = buildKey();
        try {
            // The bare "AES" name takes the provider's default mode and padding, so input must
            // have been encrypted with those same defaults.
            Cipher c = Cipher.getInstance("AES");
            c.init(Cipher.DECRYPT_MODE, key);
            byte[] decodedBytes = c.doFinal(Base64.decode(encryptedText, Base64.DEFAULT));
            // The plaintext bytes are turned into text with the platform's default charset.
            String decrypted = new String(decodedBytes);
            return decrypted;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Key buildKey() {
        return new SecretKeySpec(keyBytes, "AES");
    }
}
