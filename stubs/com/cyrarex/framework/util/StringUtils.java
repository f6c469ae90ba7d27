// Stand-in for the maker's framework com.cyrarex.framework, which can't be had: hands on to commons-codec for MD5.
package com.cyrarex.framework.util;

import java.security.SecureRandom;

import org.apache.commons.codec.digest.DigestUtils;

public class StringUtils {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static String doMD5(String text) {
        return DigestUtils.md5Hex(text);
    }

    public static String getRandomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
