/*
 * Encrypts and decrypts strings with AES under a key derived from a passphrase, carrying the
 * ciphertext as Base64 text. Both directions derive the key from the passphrase in the same way,
 * so decrypt only succeeds with the passphrase that was used to encrypt.
 */
package rux.misc;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class StringEncryption {
    private static String AES = "AES";

    public static String decrypt (String input, String key)  throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        SecretKeySpec secretKey = generateKey(key);

        // The bare "AES" transformation leaves mode and padding to the provider's defaults, so
        // both sides must run on providers with the same defaults.
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        byte[] decodedValue = android.util.Base64.decode(input, android.util.Base64.DEFAULT);
        byte[] decryptedByteValue = cipher.doFinal(decodedValue);

        // This conversion and getBytes in encrypt both use the platform default charset.
        return new String(decryptedByteValue);
    }

    public static String encrypt(String input, String key) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException {

        SecretKeySpec secretKey = generateKey(key);

        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);

        byte[] encryptedValue = cipher.doFinal(input.getBytes());
        return android.util.Base64.encodeToString(encryptedValue, android.util.Base64.DEFAULT);
    }

    /**
     * Hashes the UTF-8 bytes of the passphrase with SHA-256, giving a 32-byte digest that is used
     * directly as a 256-bit AES key, so passphrases of any length yield a valid key size.
     */
    private static SecretKeySpec generateKey (String keyStr)  throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] key = keyStr.getBytes("UTF-8");
        digest.update(key, 0, key.length);
        byte[] keyBytes = digest.digest();
        return new SecretKeySpec(keyBytes, "AES");
    }

}
