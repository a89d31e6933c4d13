package com.tortera.smarthome.util;

public class HexUtil {
    /**
     * The separator follows every byte, the last one included: {0x0A, 0xFF} with ":" gives
     * "0A:FF:". Null input gives null, and empty input gives "".
     */
    public static String bytesToHex(byte[] paramArrayOfByte, String paramString) {
        String str;
        if (paramArrayOfByte == null) {
            str = null;
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; ; i++) {
                if (i >= paramArrayOfByte.length) {
                    str = stringBuffer.toString();
                    break;
                }
                String str2 = Integer.toHexString(0xFF & paramArrayOfByte[i]);
                if (str2.length() == 1)
                    str2 = '0' + str2;
                stringBuffer.append(str2.toUpperCase());
                stringBuffer.append(paramString);
            }
        }
        return str;
    }

    public static String bytesToHex(byte[] paramArrayOfByte) {
        return bytesToHex(paramArrayOfByte, "");
    }

    public static String byteToHex(byte paramByte) {
        String str1 = Integer.toHexString(0xFF & paramByte);
        if (str1.length() == 1)
            str1 = '0' + str1;
        String str2 = "" + str1.toUpperCase();
        return str2;
    }

    public static byte[] hexToBytes(String paramString) {
        // A trailing odd character is dropped, so "ABC" yields one byte, 0xAB.
        int i = paramString.length() / 2;
        byte[] arrayOfByte = new byte[i];
        int j = 0;
        while (true) {
            if (j >= i)
                return arrayOfByte;
            String str = paramString.substring(j * 2, 2 * (j + 1));
            try {
                arrayOfByte[j] = (byte) (0xFF & Integer.valueOf(str, 16).intValue());
            } catch (Exception e) {
                // A pair that is not valid hex becomes 0 instead of failing the whole string.
                arrayOfByte[j] = 0;
            }
            j++;
        }
    }



    public static void copyBytes(byte[] dst, byte[] src, boolean reverse) {
        if ((dst == null) || (src == null))
            return;
        // Copies only as many bytes as the shorter array holds.
        int i = dst.length;
        if (src.length < i) {
            i = src.length;
        }
        for (int j = 0; j < i; j++) {
            // Reversed copy: src {1, 2, 3} into a 2-byte dst gives {2, 1}.
            if (reverse)
                dst[(i - 1 - j)] = src[j];
            else
                dst[j] = src[j];
        }
    }

    public static void copyBytesLength(int i, byte[] dst, byte[] src) {
        if ((dst == null) || (src == null))
            return;

        // Zero means copy the overlap, as copyBytes does. A count larger than dst copies nothing.
        if (i == 0) {
            copyBytes(dst, src, false);
            return;
        }
        if (i > dst.length) {
            return;
        }
        for (int j = 0; j < i; j++)
            dst[j] = src[j];
    }
}
