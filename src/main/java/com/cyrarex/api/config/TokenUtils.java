/*
 * Holds one helper that reports whether a string is null or has length zero.
 */
package com.cyrarex.api.config;

public class TokenUtils {
    
        public static boolean IsNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }
        
}
