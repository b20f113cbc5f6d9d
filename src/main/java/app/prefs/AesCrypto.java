/*
 * String encryption with a key derived from a text key: encrypt normalizes the key, draws a fresh
 * random IV, encrypts and joins both Base64 strings; decrypt splits at the colon and reverses each
 * step under the same key rule. Every exception is caught, printed and turned into a null result.
 */
package app.prefs;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC helpers; the key is padded with "0" or cut to 16 characters,
 * and encrypted text is "cipherText:iv" in Base64.
 */
public abstract class AesCrypto {

    public static String encrypt(String value, String key) {
        try {
            // Example: key "abc" becomes "abc0000000000000", and a 20-character key keeps its
            // first 16; ISO-8859-1 then yields exactly 16 bytes, an AES-128 key.
            while (key.length() < 16) {
                key += "0";
            }
            if (key.length() > 16) {
                String sub = key.substring(0, 16);
                key = sub;
            }
            byte[] iv = new byte[16];
            // A new IV per call means encrypting the same value twice gives different text.
            new SecureRandom().nextBytes(iv);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("ISO-8859-1"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);

            // This getBytes and the new String in decrypt both use the platform default charset,
            // so round-trips need the same default.
            byte[] encrypted = cipher.doFinal(value.getBytes());
            return (new String(Base64.encodeToString(encrypted, Base64.DEFAULT)) +
                    ":" + new String(Base64.encodeToString(iv, Base64.DEFAULT)));

        } catch (Exception ex) {
            ex.printStackTrace();

            return null;
        }
    }

    public static String decrypt(String encrypted, String key) {
        try {
            while (key.length() < 16) {
                key += "0";
            }
            if (key.length() > 16) {
                String sub = key.substring(0, 16);
                key = sub;
            }
            // Base64 never contains ':', so parts[0] is the cipher text and parts[1] the IV; input
            // without a colon throws on parts[1] and yields null.
            String[] parts = encrypted.split(":");

            IvParameterSpec iv = new IvParameterSpec(Base64.decode(parts[1], Base64.DEFAULT));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("ISO-8859-1"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            byte[] decrypted = cipher.doFinal(Base64.decode(parts[0], Base64.DEFAULT));
            return new String(decrypted);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
