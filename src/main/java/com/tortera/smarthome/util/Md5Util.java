/*
 * Hashes text with MD5 and returns the digest as lowercase hexadecimal.
 */
package com.tortera.smarthome.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5(String text) {
        String hash = "";
        try {
            MessageDigest messageDigest = MessageDigest
                    .getInstance("MD5");
            // getBytes uses the platform default charset.
            byte[] digest = messageDigest.digest(text
                    .getBytes());
            StringBuffer hex = new StringBuffer();
            for (int i = 0; ; i++) {
                if (i >= digest.length) {
                    hash = hex.toString();
                    return hash;
                }
                String byteHex = Integer.toHexString(0xFF & digest[i]);
                // Single-digit bytes get a leading 0, keeping the result at 32 characters for the
                // 16-byte digest; if MD5 is unavailable, the empty string is returned.
                if (byteHex.length() == 1)
                    hex.append("0");
                hex.append(byteHex);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }
}
