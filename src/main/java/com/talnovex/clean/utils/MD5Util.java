/*
 * Computes lowercase hexadecimal MD5 digests of UTF-8 strings and derives a signature by hashing
 * the input with a fixed suffix appended.
 */
package com.talnovex.clean.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    public static String getMD5Str(String str) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] byteArray = messageDigest.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : byteArray) {
            int c = 0xFF & (b);
            // Pads single-digit hex values with a leading zero so each byte gives two characters
            // and the 16-byte digest becomes 32 characters.
            if (Integer.toHexString(c).length() == 1) {
                sb.append("0");
                sb.append(Integer.toHexString(c));
            } else {
                sb.append(Integer.toHexString(c));
            }
        }
        return sb.toString();
    }

    public static String getSign(String str) {
        // Appends the fixed suffix to the input and returns the 32-character hex MD5 of the
        // combined string.
        String newPassWd = str + "SIGN_SALT_PLACEHOLDER";
        String data = getMD5Str(newPassWd);
        return data;
    }

}
