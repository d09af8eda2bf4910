/*
 * Turns Base64 key text into RSA keys, and runs RSA over data of any length by cutting it into
 * blocks sized from the key's modulus. encryptByPublicKey and decryptByPrivateKey both go through
 * run and differ only in mode and block size. RsaUtils reuses privateKey and publicKey for
 * signatures.
 */
package com.crm.rely.backend.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA (PKCS#1 v1.5) with Base64 keys: X.509 public keys, PKCS#8 private keys. Data longer than
 * one block is handled block by block; ciphertext is Base64.
 */
public class RSAUtil {

    public static PublicKey publicKey(String key) throws Exception {
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
        // wrapped key text decodes the same as one long line.
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(key)));
    }

    public static PrivateKey privateKey(String key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(key)));
    }

    public static String encryptByPublicKey(String data, String publicKey) throws Exception {
        PublicKey key = publicKey(publicKey);
        // The block is the modulus length in bytes, 256 for a 2048-bit key. PKCS#1 v1.5 padding
        // takes 11 of them, so plaintext goes in chunks of 245 bytes and each chunk yields a full
        // 256-byte block.
        int block = ((RSAKey) key).getModulus().bitLength() / 8;
        return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, key, data.getBytes(StandardCharsets.UTF_8), block - 11));
    }

    public static String decryptByPrivateKey(String data, String privateKey) throws Exception {
        PrivateKey key = privateKey(privateKey);
        int block = ((RSAKey) key).getModulus().bitLength() / 8;
        // Ciphertext is cut at the full block size, so the 768 bytes from a 600-byte message come
        // apart as three 256-byte blocks. The bytes are joined before UTF-8 decoding, which keeps
        // characters split across chunks whole.
        return new String(run(Cipher.DECRYPT_MODE, key, Base64.getMimeDecoder().decode(data), block), StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, Key key, byte[] input, int block) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each chunk is one doFinal on the same cipher, and the last chunk is shorter. Empty input
        // makes no chunks and an empty result.
        for (int i = 0; i < input.length; i += block) {
            out.write(cipher.doFinal(input, i, Math.min(block, input.length - i)));
        }
        return out.toByteArray();
    }
}
