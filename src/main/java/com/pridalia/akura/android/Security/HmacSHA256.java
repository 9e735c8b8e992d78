/*
 * Produces a request signature: getSignature joins uid, nonce and time and runs HMAC-SHA256 over
 * them, keyed by the UTF-8 bytes of the private key. getHex then renders the 32-byte MAC as 64
 * uppercase hex characters.
 */
package com.pridalia.akura.android.Security;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSHA256 {

    private static final String HEXES = "0123456789ABCDEF";
    private static final String HMAC_SHA256 = "HmacSHA256";

    private static String getHmacSHA256(String key, String value) throws NoSuchAlgorithmException,
            InvalidKeyException {
        // Fails early on a null key or value.
        if (key == null || value == null) {
            throw new NullPointerException();
        }
        Mac mac = Mac.getInstance(HMAC_SHA256);
        byte[] hmacKeyBytes = key.getBytes(StandardCharsets.UTF_8);
        SecretKeySpec secretKey = new SecretKeySpec(hmacKeyBytes, HMAC_SHA256);
        mac.init(secretKey);
        byte[] macData = mac.doFinal(value.getBytes(StandardCharsets.UTF_8));

        return getHex(macData);

    }

    private static String getHex(byte[] raw) {
        final StringBuilder hex = new StringBuilder(2 * raw.length);
        for (final byte b : raw) {
            // The masks strip sign extension: byte -1 (0xFF) gives (0xF0)>>4 = 15 and 0x0F = 15,
            // so it appends "FF"; 0x3C appends "3C".
            hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
        }
        return hex.toString();
    }

    public String getSignature(String privateKey, String nonce, String uid, String time) throws InvalidKeyException, NoSuchAlgorithmException {
        // No separator, so order matters: uid "u1", nonce "n", time "9" gives "u1n9".
        String message = uid + nonce + time;
        return getHmacSHA256(privateKey, message);
    }

}
