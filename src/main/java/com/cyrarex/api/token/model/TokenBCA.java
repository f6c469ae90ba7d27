/*
 * Implements the same token issue and check flow as TokenBC, but stores the whole TokenResult as
 * one JSON string under "token:<uuid>" through TokenCAA. It keeps no per-device entries and no
 * login name. getAccessToken mints a fresh token on every authenticated call instead of reusing an
 * existing one. checkAccessToken also rewrites the stored entry through updateAccessToken on every
 * hit. Unlike TokenBC, getAccessToken, checkAccessToken and getDeviceInfo declare exceptions and
 * let them propagate to the caller.
 */
package com.cyrarex.api.token.model;

import com.cyrarex.api.config.ConfigInfo;
import com.cyrarex.framework.common.LogUtil;
import com.cyrarex.framework.util.DateTimeUtils;
import com.cyrarex.framework.util.JSONUtil;
import com.cyrarex.framework.util.StringUtils;

import org.apache.log4j.Logger;

public class TokenBCA {

    private static final Logger logger = LogUtil.getLogger(TokenBCA.class);
    /**
     * Every method builds its key from this format; for example uuid "abc" gives "token:abc".
     */
    public static String prefixKey = "token:%s";

    /**
     * Returns null for empty deviceInfo and otherwise applies the same clock-then-hash checks as
     * TokenBC, in the same order and with the same error codes.
     */
    public static TokenResult getAccessToken(String deviceInfo, long timestamp, String deviceId, String md5) throws Exception {
        long now = DateTimeUtils.getMilisecondsNow();
        long timeReal = now - timestamp;
        if (APITokenUtils.IsNullOrEmpty(deviceInfo)) {
            return null;
        }
        TokenResult token = new TokenResult(TokenResult.ErrorCode.ERROR_CODE_SUCCESS, deviceInfo);
        String _md5 = StringUtils.doMD5(ConfigInfo.SECRECT_KEY+timestamp+deviceId);
        if(Math.abs(timeReal) > ConfigInfo.TIME_TOKEN_LIMIT){
            token.errorCode = TokenResult.ErrorCode.ERROR_CODE_TIME_INVALID;
            return token;
        }
        if (! _md5.equals(md5) ){
            token.errorCode = TokenResult.ErrorCode.ERROR_CODE_INVALID_SECRET_KEY;
            return token;
        }
        String key ="";
        APITokenUtils.TokenEnt ent = APITokenUtils.encodeToken(deviceId, DateTimeUtils.getMilisecondsNow() + ConfigInfo.TIME_TOKEN_EXPIRED);
        if (ent != null) {
            token.accessToken = ent.token;
            token.tokenExpireAt = ent.expiresTime;
            key = String.format(prefixKey, ent.uuid);
        }
        TokenCAA tx = new TokenCAA();
        // The serialized result is stored with TIME_CACHE_EXPIRED as its lifetime argument; when
        // the store fails, the token fields are blanked and INSERT_TOKEN_FAILE is returned.
        if (!tx.add(key, JSONUtil.Serialize(token))) {
            token.accessToken = "";
            token.tokenExpireAt = 0;
            token.errorCode = TokenResult.ErrorCode.ERROR_CODE_INSERT_TOKEN_FAILE;
            return token;
        }
        return token;
    }

    /**
     * Returns INVALID_TOKEN for an empty token, an undecodable token, or a missing or empty stored
     * value.
     */
    public static TokenResult checkAccessToken(String accessToken) throws Exception {
        if (APITokenUtils.IsNullOrEmpty(accessToken)) {
            return new TokenResult(TokenResult.ErrorCode.ERROR_CODE_INVALID_TOKEN, "");
        }
        
        APITokenUtils.TokenEnt ent = APITokenUtils.decodeToken(accessToken);        
        if (ent == null) {
            return new TokenResult(TokenResult.ErrorCode.ERROR_CODE_INVALID_TOKEN, "");
        }
        String key = String.format(prefixKey, ent.uuid);
        TokenCAA tx = new TokenCAA();
        Object obj = tx.get(key);
        // Stored values are the JSON strings written by add and set, so the object is cast to
        // String, and an empty string counts as a miss.
        if (obj != null && !((String) obj).isEmpty()) {
            TokenResult result = (TokenResult) JSONUtil.DeSerialize((String) obj, TokenResult.class);
            // The outcome of the update is ignored. The returned result was read before the
            // update, so it still carries the old tokenExpireAt.
            updateAccessToken(result.deviceInfo, accessToken);
            return result;
        }
        return new TokenResult(TokenResult.ErrorCode.ERROR_CODE_INVALID_TOKEN, "");
    }

    /**
     * Catches every exception, logs the token and deviceInfo, and returns false; it also returns
     * false for empty input or a missing entry.
     */
    public static boolean updateAccessToken(String deviceInfo, String accessToken)  {
        try
        {
            if (APITokenUtils.IsNullOrEmpty(accessToken)||APITokenUtils.IsNullOrEmpty(deviceInfo))
                {
                logger.warn("logToken:"+accessToken+"|"+deviceInfo);
                return false;
            }              
            String key = "";
            APITokenUtils.TokenEnt ent = APITokenUtils.decodeToken(accessToken);
            if (ent != null) {
                key = String.format(prefixKey, ent.uuid);
            }
            TokenCAA tx = new TokenCAA();
            Object obj = tx.get(key);
            if (obj == null) {
                return false;
            }
            TokenResult result = (TokenResult) JSONUtil.DeSerialize((String) obj, TokenResult.class);
            if (result == null) {
                return false;
            }
            result.tokenExpireAt = DateTimeUtils.getMilisecondsNow() + ConfigInfo.TIME_TOKEN_EXPIRED;
            result.deviceInfo = deviceInfo;
            // set is called with no lifetime argument, unlike add in getAccessToken.
            return (new TokenCAA()).set(key, JSONUtil.Serialize(result));
         }
        catch (Exception ex)
        {
            logger.warn("logToken:"+deviceInfo);
            logger.warn("logToken:"+accessToken);
            logger.error(LogUtil.stackTrace(ex));
            return false;
        }        
    }
  
    /**
     * Returns the stored deviceInfo, or "" when nothing is stored under the token's key.
     */
    public static String getDeviceInfo(String accessToken) throws Exception {
        String key = "";
        APITokenUtils.TokenEnt ent = APITokenUtils.decodeToken(accessToken);
        if (ent != null) {
            key = String.format(prefixKey, ent.uuid);
        }
        TokenCAA tx = new TokenCAA();
        Object obj = tx.get(key);
        if (obj == null) {
            return "";
        }
        TokenResult result = (TokenResult) JSONUtil.DeSerialize((String) obj, TokenResult.class);
        return result.deviceInfo;
    }

}
