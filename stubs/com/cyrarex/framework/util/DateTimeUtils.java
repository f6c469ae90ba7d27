// Stand-in for the maker's framework com.cyrarex.framework, which can't be had.
package com.cyrarex.framework.util;

public class DateTimeUtils {

    public static long getMilisecondsNow() {
        return System.currentTimeMillis();
    }
}
