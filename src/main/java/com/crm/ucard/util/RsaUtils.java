/*
 * Signature and decryption helpers built on RSAUtil's key parsing. signSHA256 and verify are the
 * pair that PayouCardUtil uses, and decryptPrivateKey turns every decryption failure into one
 * ServiceException.
 */
package com.crm.ucard.util;

import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.RSAUtil;

import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Base64;

/**
 * SHA256withRSA signatures in Base64, and RSA decryption with the merchant private key.
 */
public class RsaUtils {

    public static String signSHA256(String content, String privateKey) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(RSAUtil.privateKey(privateKey));
        // Content is signed as UTF-8 bytes, so a verifier must hash the same bytes.
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /**
     * Whether sign is the signature of content under publicKey; a missing or malformed signature
     * is not.
     */
    public static boolean verify(String content, String publicKey, String sign) throws Exception {
        if (content == null || sign == null) {
            return false;
        }
        // A public key that fails to parse throws, because that step is outside the try. Only a
        // signature in bad Base64 or a malformed signature turns into false.
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(RSAUtil.publicKey(publicKey));
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        try {
            return signature.verify(Base64.getMimeDecoder().decode(sign));
        } catch (IllegalArgumentException | java.security.SignatureException e) {
            return false;
        }
    }

    public static String decryptPrivateKey(String content, String privateKey) throws ServiceException {
        try {
            return RSAUtil.decryptByPrivateKey(content, privateKey);
        } catch (Exception e) {
            // Every failure, whether bad Base64, a wrong key or bad padding, becomes
            // decrypt_error, and the original exception is not attached.
            throw new ServiceException("decrypt_error");
        }
    }
}
