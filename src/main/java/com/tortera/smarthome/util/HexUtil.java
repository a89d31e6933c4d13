/*
 * Converts between byte arrays and uppercase hexadecimal text, and copies bytes between arrays,
 * optionally reversed or limited in count.
 */
package com.tortera.smarthome.util;

public class HexUtil {
    public static String bytesToHex(byte[] bytes, String separator) {
        String hex;
        if (bytes == null) {
            hex = null;
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            // The separator follows every byte, including the last: {0x0A, 0xFF} with ":" gives
            // "0A:FF:". A null array gives null and an empty one gives an empty string.
            for (int i = 0; ; i++) {
                if (i >= bytes.length) {
                    hex = stringBuffer.toString();
                    break;
                }
                String byteHex = Integer.toHexString(0xFF & bytes[i]);
                if (byteHex.length() == 1)
                    byteHex = '0' + byteHex;
                stringBuffer.append(byteHex.toUpperCase());
                stringBuffer.append(separator);
            }
        }
        return hex;
    }

    public static String bytesToHex(byte[] bytes) {
        return bytesToHex(bytes, "");
    }

    public static String byteToHex(byte value) {
        String hex = Integer.toHexString(0xFF & value);
        if (hex.length() == 1)
            hex = '0' + hex;
        return "" + hex.toUpperCase();
    }

    public static byte[] hexToBytes(String hex) {
        // Reads length/2 pairs, so an odd trailing character is ignored, and a pair that is not
        // valid hex becomes 0; "A1B2" gives {0xA1, 0xB2}.
        int i = hex.length() / 2;
        byte[] bytes = new byte[i];
        int j = 0;
        while (true) {
            if (j >= i)
                return bytes;
            String pair = hex.substring(j * 2, 2 * (j + 1));
            try {
                bytes[j] = (byte) (0xFF & Integer.valueOf(pair, 16).intValue());
            } catch (Exception e) {
                bytes[j] = 0;
            }
            j++;
        }
    }



    public static void copyBytes(byte[] dst, byte[] src, boolean reverse) {
        if ((dst == null) || (src == null))
            return;
        int i = dst.length;
        if (src.length < i) {
            i = src.length;
        }
        // Copies min(dst.length, src.length) bytes. With reverse, dst of length 4 and src {1,2,3}
        // give dst[0..2] = 3,2,1, and dst[3] is untouched.
        for (int j = 0; j < i; j++) {
            if (reverse)
                dst[(i - 1 - j)] = src[j];
            else
                dst[j] = src[j];
        }
    }

    public static void copyBytesLength(int count, byte[] dst, byte[] src) {
        if ((dst == null) || (src == null))
            return;

        // A count of 0 means copy as many bytes as both arrays hold; a count above dst.length
        // copies nothing, and src must hold at least count bytes.
        if (count == 0) {
            copyBytes(dst, src, false);
            return;
        }
        if (count > dst.length) {
            return;
        }
        for (int j = 0; j < count; j++)
            dst[j] = src[j];
    }
}
