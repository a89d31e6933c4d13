package com.tortera.smarthome.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /**
     * Returns 32 lowercase hex characters, or "" if MD5 is unavailable. Uses the platform default
     * charset, so non-ASCII input depends on it.
     */
    public static String md5(String paramString) {
        String str1 = "";
        try {
            MessageDigest localMessageDigest = MessageDigest
                    .getInstance("MD5");
            byte[] arrayOfByte = localMessageDigest.digest(paramString
                    .getBytes());
            StringBuffer localStringBuffer = new StringBuffer();
            for (int i = 0; ; i++) {
                if (i >= arrayOfByte.length) {
                    str1 = localStringBuffer.toString();
                    return str1;
                }
                String str2 = Integer.toHexString(0xFF & arrayOfByte[i]);
                // Pads single digits, so byte 0x05 becomes "05" and every byte keeps two
                // characters.
                if (str2.length() == 1)
                    localStringBuffer.append("0");
                localStringBuffer.append(str2);
            }
        } catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
            localNoSuchAlgorithmException.printStackTrace();
        }
        return str1;
    }
}
