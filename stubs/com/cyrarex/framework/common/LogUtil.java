// Stand-in for the maker's framework com.cyrarex.framework, which can't be had: hands on to log4j 1.2.
package com.cyrarex.framework.common;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

public class LogUtil {

    public static Logger getLogger(Class<?> cls) {
        return Logger.getLogger(cls);
    }

    public static String stackTrace(Exception ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
