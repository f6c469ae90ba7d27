/*
 * Wraps the Redis client named by REDIS_TOKEN_NAME for token keys. The static get and getR read a
 * value, and getR parses it as JSON into TokenResult. An instance from beginTransaction holds one
 * client for set and delete. The static reads return null on failure.
 */
package com.cyrarex.api.tokenv1.model;

import com.cyrarex.api.config.ConfigInfo;
import com.cyrarex.framework.common.LogUtil;
import com.cyrarex.framework.util.ConvertUtils;
import com.cyrarex.framework.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TokenRD {
    public static Logger logger = LogUtil.getLogger(TokenRD.class);

    static final Map<String, byte[]> _mapMultiResultConst = new HashMap<String, byte[]>();
    static final List<byte[]> _listConst = new ArrayList<byte[]>();
    RedisClient _txToken;
    /**
     * Only constructs an instance that holds the Redis client; it sends no command itself.
     */
    public static TokenRD beginTransaction() throws Exception {
        return new TokenRD();
    }

    TokenRD() throws Exception {
        _txToken = RedisClient.getInstance(ConfigInfo.REDIS_TOKEN_NAME);
    }

    public static TokenResult getR(String key) {
        try {
            RedisClient client = RedisClient.getInstance(ConfigInfo.REDIS_TOKEN_NAME);
            return (TokenResult) JSONUtil.DeSerialize(client.get(key), TokenResult.class);
        } catch (Exception ex) {
            logger.error(LogUtil.stackTrace(ex));
        }
        return null;
    }
    public static String get(String key) {
        try {
            RedisClient client = RedisClient.getInstance(ConfigInfo.REDIS_TOKEN_NAME);
            return client.get(key);
        } catch (Exception ex) {
            logger.error(LogUtil.stackTrace(ex));
        }
        return null;
    }

    public boolean set(String key, String value, int expired) {
        try {
            // keep the key's remaining lifetime when no expiry is given
            if (expired == 0) {
                // The lifetime is read before the write so that it can be reapplied after it. For
                // example, a key with 120 seconds left gets expire 120 again.
                expired = ConvertUtils.toInt(_txToken.ttl(key));
            }
            if (_txToken.set(key, value)) {
                // A non-positive expiry skips the expire call and counts as success; otherwise
                // success requires expire to return a positive count.
                return expired <= 0 || _txToken.expire(key, expired) > 0;
            }
        } catch (Exception ex) {
            logger.error(LogUtil.stackTrace(ex));
            return false;
        }
        return false;
    }

    public boolean delete(String key) {
        try {
            // The key is converted to bytes with the platform default charset. Success means at
            // least one key was removed.
            return _txToken.delete(key.getBytes()) > 0;
        } catch (Exception ex) {
            logger.error(LogUtil.stackTrace(ex));
            return false;
        }
    }
}
