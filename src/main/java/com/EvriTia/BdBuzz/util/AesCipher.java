/*
 * Encrypts and decrypts strings with AES in CBC mode. The constructor hashes the passphrase with
 * SHA-256 into a key. encrypt and decrypt each re-initialise one shared Cipher with that key and
 * the same IV, producing and reading Base64 text. Because the Cipher object is shared, calls on
 * one instance must not overlap.
 */
package com.EvriTia.BdBuzz.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher
{
    private final Cipher cipher;
    private final SecretKeySpec key;
    private AlgorithmParameterSpec iv;

    public AesCipher(String chiffrementKey)
    {
        try
        {
            byte[] keyBytes = new byte[32];
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(chiffrementKey.getBytes("UTF-8"));
            // SHA-256 yields exactly 32 bytes, so the whole digest becomes the key and AES runs
            // with a 256-bit key.
            System.arraycopy(digest.digest(), 0, keyBytes, 0, keyBytes.length);

            this.cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            this.key = new SecretKeySpec(keyBytes, "AES");
            this.iv = new IvParameterSpec(new byte[16]);

        } catch (Throwable th)
        {
            // Checked setup exceptions leave the constructor through rethrow, so callers see the
            // original exception type without a throws clause.
            throw rethrow(th);
        }
    }

    public String decrypt(String chiffrement) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException
    {
        // Mode 2 is Cipher.DECRYPT_MODE. The input must be Base64 of output from encrypt made with
        // the same passphrase; otherwise doFinal typically fails with a padding error.
        this.cipher.init(2, this.key, this.iv);
        return new String(this.cipher.doFinal(Base64.decode(chiffrement, 0)), "UTF-8");
    }

    public String encrypt(String value)
    {
        try {
            // Mode 1 is Cipher.ENCRYPT_MODE. Base64 flag 0 is DEFAULT, which wraps long output
            // with line breaks; decrypt reads the same flag.
            this.cipher.init(1, this.key, this.iv);
            return new String(Base64.encode(this.cipher.doFinal(value.getBytes("UTF-8")), 0), "UTF-8");
        } catch (Throwable th)
        {
            throw rethrow(th);
        }
    }

    // Rethrows any throwable without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T
    {
        throw (T) th;
    }
}
