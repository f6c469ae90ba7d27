// Stand-in for the maker's framework com.cyrarex.framework, which can't be had: reads config.properties from the classpath.
package com.cyrarex.framework.common;

import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class Config {

    private static final Logger logger = LogUtil.getLogger(Config.class);
    private static final Properties params = new Properties();

    static {
        try (InputStream in = Config.class.getClassLoader().getResourceAsStream("config.properties")) {
            if (in != null) {
                params.load(in);
            }
        } catch (Exception ex) {
            logger.error(LogUtil.stackTrace(ex));
        }
    }

    public static String getParam(String section, String key) {
        return params.getProperty(section + "." + key);
    }
}
