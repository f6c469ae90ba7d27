/*
 * Wraps memcached access for TokenBCA. get reads straight from the client named by MEMCACHED_NAME.
 * add and set go through a SpyMemcachedTransaction that the constructor builds around that same
 * client. Each method logs exceptions and turns them into null or false.
 */
package com.cyrarex.api.token.model;

import com.cyrarex.api.config.ConfigInfo;
import com.cyrarex.framework.common.LogUtil;
import com.cyrarex.framework.memcache.SpyMemcache;
import com.cyrarex.framework.memcache.SpyMemcachedTransaction;

import org.apache.log4j.Logger;

public class TokenCAA {

    private static final Logger logger = LogUtil.getLogger(TokenCAA.class);
    /**
     * Static, so every constructor call replaces the transaction used by all TokenCAA instances.
     */
    static SpyMemcachedTransaction _tx = null;

    public TokenCAA() throws Exception {
        _tx = new SpyMemcachedTransaction(SpyMemcache.getInstance(ConfigInfo.MEMCACHED_NAME));
    }

    /**
     * A missing client or an exception both end in null.
     */
    public Object get(String key) {
        try {
            SpyMemcache client = SpyMemcache.getInstance(ConfigInfo.MEMCACHED_NAME);
            return client.get(key);
        } catch (Exception ex) {
            logger.error(ex);
            return null;
        }
    }

    /**
     * Stores with TIME_CACHE_EXPIRED as the lifetime; a null value throws inside the try and
     * returns false.
     */
    public boolean add(String key, String value) {
        try {
            // Logs a warning with the key and value only when the value contains this fixed
            // string.
            if (value.contains("8380FC87DFE6E3C177E656FE071C646F")) {
                logger.warn("cacheWP:" + key + ":" + value);
            }
            return _tx.add(key, value, ConfigInfo.TIME_CACHE_EXPIRED);
        } catch (Exception ex) {
            logger.error(ex);
            return false;
        }
    }

    public boolean set(String key, String value) {
        try {
            if (value.contains("8380FC87DFE6E3C177E656FE071C646F")) {
                logger.warn("cacheWP:" + key + ":" + value);
            }
            // Unlike add, no lifetime argument is passed here.
            return _tx.set(key, value);
        } catch (Exception ex) {
            logger.error(ex);
            return false;
        }
    }

}
