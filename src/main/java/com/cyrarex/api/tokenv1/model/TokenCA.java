/*
 * Stores version-one tokens in the SpyMemcache instance named by TOKEN_MEMCACHED_NAME, with one
 * key per token made of "t-" followed by the token, holding the device-info string.
 */
package com.cyrarex.api.tokenv1.model;

import com.cyrarex.api.config.ConfigInfo;
import com.cyrarex.framework.common.LogUtil;
import com.cyrarex.framework.memcache.SpyMemcache;

import org.apache.log4j.Logger;

public class TokenCA {
    private static final Logger logger = LogUtil.getLogger(TokenCA.class);
    private static final String _prefixToken = "t-%s";
    public static String getDeviceInfoByToken(String accessToken) {
        try {
            String _key = String.format(_prefixToken, accessToken);
            SpyMemcache client = SpyMemcache.getInstance(ConfigInfo.TOKEN_MEMCACHED_NAME);
            // Returns "" when no client is available or on an exception; otherwise returns the
            // client's value as is.
            if (client == null) return "";
            return (String) client.get(_key);
        } catch (Exception ex) {
            logger.error(LogUtil.stackTrace(ex));
        }
        return "";
    }

    public static boolean addTokenResult(TokenResult tokenResult) {
        boolean result = false;
        try {
            SpyMemcache client = SpyMemcache.getInstance(ConfigInfo.TOKEN_MEMCACHED_NAME);
            // No expiry is passed to set. A missing client, null input or exception gives false.
            if (client == null || tokenResult == null) return result;
            String _key = String.format(_prefixToken, tokenResult.accessToken);
            String _value = tokenResult.deviceInfo;
            logger.warn("addTokenResult_V1: " + _value);
            result = client.set(_key, _value);
        } catch (Exception ex) {
            logger.error(LogUtil.stackTrace(ex));
        }
        return result;
    }
}
