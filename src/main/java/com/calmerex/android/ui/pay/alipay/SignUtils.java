/*
 * Signs request content with an RSA private key given as Base64 PKCS#8. It uses SHA1withRSA over
 * the content's UTF-8 bytes and returns the signature as single-line Base64.
 */
package com.calmerex.android.ui.pay.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils {

    private static final String ALGORITHM = "RSA";
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * Signs the content with the PKCS#8 private key (Base64) by RSA with SHA1.
     *
     * @return the signature in Base64, null on failure
     */
    public static String sign(String content, String privateKey) {
        try {
            // The key text is Base64-decoded with default flags before being read as a PKCS#8 key
            // spec.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);

            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(key);
            signature.update(content.getBytes(DEFAULT_CHARSET));

            // NO_WRAP keeps the Base64 signature free of line breaks.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
