/*
 * Wraps the SpyMemcache instance named by TOKEN_MEMCACHED_NAME, looked up again on every call.
 * Each method catches and logs exceptions, so callers see sentinels instead: get and getString
 * return an empty string when no client is available and null on an exception, and set returns
 * false in both cases.
 */
package com.cyrarex.api.tokenv3.model;

import com.cyrarex.api.config.ConfigInfo;
import com.cyrarex.framework.common.LogUtil;
import com.cyrarex.framework.memcache.SpyMemcache;

import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

public class TokenCA {

    public static Logger logger = LogUtil.getLogger(TokenCA.class);

    public static Object get(String key){
        try {
            SpyMemcache client = SpyMemcache.getInstance(ConfigInfo.TOKEN_MEMCACHED_NAME);
            if (client == null)
                return "";

            return client.get(key);
        } catch (Exception ex) {
            logger.error(LogUtil.stackTrace(ex));
            return null;
        }
    }

    public static String getString(String key) {
        try {
            SpyMemcache client = SpyMemcache.getInstance(ConfigInfo.TOKEN_MEMCACHED_NAME);
            if (client == null)
                return "";

            Object value = client.get(key);
            // Byte arrays are decoded as UTF-8; any other non-String value fails the cast, which
            // the catch turns into null.
            return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : (String) value;
        } catch (Exception ex) {
            logger.error(LogUtil.stackTrace(ex));
            return null;
        }
    }

    public static boolean set(String key, Object value, int expired) {
        boolean result = false;
        try {
            SpyMemcache client = SpyMemcache.getInstance(ConfigInfo.TOKEN_MEMCACHED_NAME);
            if (client == null)
                return result;
            // A non-positive expiry selects the two-argument set overload.
            if (expired > 0)
                result = client.set(key, value, expired);
            else
                result = client.set(key, value);
        } catch (Exception ex) {
            logger.error(LogUtil.stackTrace(ex));
        }
        return result;
    }

}
