/*
 * Encrypts and decrypts byte arrays with DES in CBC mode and PKCS5 padding, deriving the key from
 * a string on each call. Both cipher methods create their own Cipher, so the one shared instance
 * from the synchronized lazy getter keeps no per-call state.
 */
package com.ds365.android_ds365kerenl_realize.encryption;

import com.ds365.android_ds365kerenl_interface.encryption.I_Encryption;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Encryption implements I_Encryption {
    private static Encryption encryption = null;
    @Override
    public final byte[] encodeByDes_CBC_PKCS5Padding(byte[] data, String secretKey, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // The IV string's bytes must be exactly 8, the DES block size, or init throws.
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE,  generateDesKey(secretKey),ivSpec);
        // Padding rounds output up to whole 8-byte blocks: 5 bytes give 8, and 16 give 24.
        return cipher.doFinal(data);
    }

    @Override
    public final byte[] decodeByDes_CBC_PKCS5Padding(byte[] decodeDataBytes, String secretKey, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, generateDesKey(secretKey), ivSpec);
        return cipher.doFinal(decodeDataBytes);
    }

    @Override
    public final Key generateDesKey(String secretKey) throws Exception {
        // Uses the string's bytes in the platform default charset; DESKeySpec takes the first 8
        // and throws when fewer exist.
        DESKeySpec des = new DESKeySpec(secretKey.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        return keyFactory.generateSecret(des);
    }

    public final static synchronized Encryption getEncryptionExamples() {
        if (encryption == null) {
            encryption = new Encryption();
        }
        return encryption;
    }

    private Encryption() {

    }

}
