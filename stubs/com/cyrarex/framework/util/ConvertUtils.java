// Stand-in for the maker's framework com.cyrarex.framework, which can't be had: value conversions with a default.
package com.cyrarex.framework.util;

public class ConvertUtils {

    public static String toString(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    public static int toInt(Object value) {
        return toInt(value, 0);
    }

    public static int toInt(Object value, int defaultValue) {
        return (int) toLong(value, defaultValue);
    }

    public static long toLong(Object value, long defaultValue) {
        try {
            return value == null ? defaultValue : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static boolean toBoolean(Object value, boolean defaultValue) {
        return value == null ? defaultValue : Boolean.parseBoolean(value.toString().trim());
    }
}
