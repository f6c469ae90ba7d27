/*
 * Reads token and cache settings once, when the class is first loaded, from the "settings" section
 * of the framework Config, and falls back to the built-in default when a key is absent. The token
 * expiry and token time limit are converted from configured seconds to milliseconds. Other values
 * are passed on unchanged. TokenBC and TokenBCA use these values to check request timestamps and
 * stamp token expiry. TokenCA and TokenCAA use them to pick the memcached instance and the cache
 * lifetime.
 */
package com.cyrarex.api.config;

import com.cyrarex.framework.common.Config;
import com.cyrarex.framework.util.ConvertUtils;

public class ConfigInfo {

    public static final String SECRECT_KEY = ConvertUtils.toString(Config.getParam("settings", "secrect_key"), "<SECRET_KEY>");
    /**
     * Passed unchanged as the lifetime argument of TokenCAA.add.
     */
    public static final int TIME_CACHE_EXPIRED = ConvertUtils.toInt(Config.getParam("settings", "cache_expired"), 86400);
    /**
     * Configured in seconds and multiplied by 1000, so the default 180 becomes 180000 ms, which is
     * added to the current epoch milliseconds to form tokenExpireAt.
     */
    public static final long TIME_TOKEN_EXPIRED = ConvertUtils.toLong(Config.getParam("settings", "token_expired"), 180) * 1000;
    /**
     * The default 600 gives 600000 ms, the largest allowed gap in either direction between the
     * client timestamp and now.
     */
    public static final long TIME_TOKEN_LIMIT = ConvertUtils.toLong(Config.getParam("settings", "token_time_limit"), 600) * 1000; //10 min
    public static final String MEMCACHED_NAME = "memcached";
    public static final String TOKEN_MEMCACHED_NAME = "memcached_token";
    public static final boolean CHECK_TIME_LIMIT = ConvertUtils.toBoolean(Config.getParam("settings", "check_time_limit"),false);
    public static final String REDIS_TOKEN_NAME = "redis_refesh_token";
    public static final int TIME_ACCESSTOKENV2_EXPIRED = ConvertUtils.toInt(Config.getParam("settings", "tokenv2_expired"), 1800);
    public static final int TIME_ACCESSTOKENV3_EXPIRED = ConvertUtils.toInt(Config.getParam("settings", "tokenv3_expired"), 1800);
    public static final int TIME_REFRESHTOKENV3_EXPIRED = ConvertUtils.toInt(Config.getParam("settings", "tokenv3_refesh_expired"), 0);
    // Time to live in seconds, 30 days = 2592000
    public static final int TIME_REFRESHTOKENV3_EXPIRED_NOT_USE = ConvertUtils.toInt(Config.getParam("settings", "tokenv3_refesh_expired_not_use"), 2592000);

}
