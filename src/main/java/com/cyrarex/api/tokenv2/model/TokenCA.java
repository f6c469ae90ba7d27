/*
 * Reads and writes plain string values in the Redis instance named by REDIS_TOKEN_NAME, using the
 * RedisClient from the tokenv1 package. The version-two TokenBC builds every key. get returns null
 * when there is no client or on an exception.
 */
package com.cyrarex.api.tokenv2.model;

import com.cyrarex.api.config.ConfigInfo;
import com.cyrarex.api.tokenv1.model.RedisClient;
import com.cyrarex.framework.common.LogUtil;

import org.apache.log4j.Logger;

public class TokenCA {
    public static Logger logger = LogUtil.getLogger(TokenCA.class);

    public static String get(String key) {
        try {
            RedisClient client = RedisClient.getInstance(ConfigInfo.REDIS_TOKEN_NAME);
            if (client == null) return null;
            return client.get(key);
        } catch (Exception ex) {
            logger.error(LogUtil.stackTrace(ex));
        }
        return null;
    }

    /**
     * Succeeds only when set succeeds and, for a positive expiry, expire returns a positive count.
     * A zero or negative expiry skips the expire call.
     */
    public static boolean set(String key, String value, int expired) {
        boolean resultRedis = false;
        try {
            RedisClient client = RedisClient.getInstance(ConfigInfo.REDIS_TOKEN_NAME);
            if (client == null) return resultRedis;
            if(client.set(key, value)){
                resultRedis = true;
                if(expired>0){
                    resultRedis = client.expire(key, expired) > 0;
                }
            }

        } catch (Exception ex) {
            logger.error(LogUtil.stackTrace(ex));
        }
        return resultRedis;
    }
}
