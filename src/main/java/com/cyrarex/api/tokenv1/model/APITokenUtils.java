/*
 * Holds the null-or-empty string check used by the version-one token classes.
 */
package com.cyrarex.api.tokenv1.model;

public class APITokenUtils {
    public static boolean IsNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
