/*
 * Issues, validates and refreshes access tokens kept in memcached through TokenCA. getAccessToken
 * authenticates the caller with an MD5 of the secret key, the client timestamp and the device id.
 * It then reuses the device's last token if that token still resolves in the cache, and otherwise
 * encodes a new token and stores its TokenResult. checkAccessToken, updateAccessToken and
 * getDeviceInfo each decode the token with APITokenUtils and look up the cached entry by the
 * token's uuid and device id. The remaining methods pass straight through to TokenCA's per-device
 * login-name entry.
 */
package com.cyrarex.api.token.model;

import com.cyrarex.api.config.ConfigInfo;
import com.cyrarex.framework.common.LogUtil;
import com.cyrarex.framework.util.DateTimeUtils;
import com.cyrarex.framework.util.JSONUtil;
import com.cyrarex.framework.util.StringUtils;

import org.apache.log4j.Logger;

public class TokenBC {

    private static final Logger logger = LogUtil.getLogger(TokenBC.class);


    /**
     * Returns null when deviceInfo is empty, when encoding yields null, or when an exception
     * occurs before the result object exists. An exception after that point returns the object as
     * far as it was filled. Otherwise the errorCode of the returned TokenResult gives the outcome.
     */
    public static TokenResult getAccessToken(String deviceInfo, long timestamp, String deviceId, String md5) {
        TokenResult token = null;
        try {
            long now = DateTimeUtils.getMilisecondsNow();
            // Both values are epoch milliseconds; for example now 1000000 and timestamp 400000
            // give 600000, which passes the default limit because the check is strictly
            // greater-than.
            long timeReal = now - timestamp;
            if (APITokenUtils.IsNullOrEmpty(deviceInfo)) {
                return token;
            }
            token = new TokenResult(TokenResult.ErrorCode.ERROR_CODE_SUCCESS, deviceInfo);
            //VAL MD5
            String _md5 = StringUtils.doMD5(ConfigInfo.SECRECT_KEY + timestamp + deviceId);
            // The clock check runs before the hash check, so a stale request reports TIME_INVALID
            // even when its hash is also wrong.
            if (Math.abs(timeReal) > ConfigInfo.TIME_TOKEN_LIMIT) {
                token.errorCode = TokenResult.ErrorCode.ERROR_CODE_TIME_INVALID;
                logger.warn("TOKEN_LIMIT_TIME: " + timeReal);
                return token;
            }
            if (!_md5.equals(md5)) {
                token.errorCode = TokenResult.ErrorCode.ERROR_CODE_INVALID_SECRET_KEY;
                return token;
            }
            //FIND AND USE EXISTS TOKEN
            String cachedAccessToken = TokenCA.getTokenByDeviceId(deviceId);
            TokenResult tokenFromCached = checkAccessToken(cachedAccessToken);
            if (tokenFromCached != null && tokenFromCached.errorCode == TokenResult.ErrorCode.ERROR_CODE_SUCCESS) {
                tokenFromCached.userNameLogin = TokenCA.getUsernameLoginByDeviceId(deviceId);
                return tokenFromCached;
            }
            //ENCODE
            APITokenUtils.TokenEnt ent = APITokenUtils.encodeToken(deviceId, DateTimeUtils.getMilisecondsNow() + ConfigInfo.TIME_TOKEN_EXPIRED);
            if (ent == null) {
                return null;
            }
            //SAVE MEMCACHE
            token.accessToken= ent.token;
            token.tokenExpireAt= ent.expiresTime;
            token.userNameLogin = TokenCA.getUsernameLoginByDeviceId(ent.deviceId);
            // addTokenResult writes the t-, u- and d- entries. If any write reports failure, the
            // token fields are cleared and INSERT_TOKEN_FAILE is returned, though earlier writes
            // may already be stored.
            if (!TokenCA.addTokenResult(ent.uuid, token, ent.deviceId)) {
                token.accessToken = "";
                token.tokenExpireAt = 0;
                token.errorCode = TokenResult.ErrorCode.ERROR_CODE_INSERT_TOKEN_FAILE;
                return token;
            }
            
            //FOR LOG
            if (deviceId.contains("1d3c876afeaff20905435fba2e722d8c")) {
                logger.warn("LOG_TOKEN_READ: [getAccessToken] " + JSONUtil.Serialize(token));
            }
        } catch (Exception e) {
		logger.error(LogUtil.stackTrace(e));
	}
        
	return token;
    }

    /**
     * Returns INVALID_TOKEN for an empty token, an undecodable token or a cache miss. On a hit it
     * returns the stored TokenResult as it is, with its stored errorCode. Only an exception yields
     * null. tokenExpireAt is not compared here, so a token counts as valid for as long as its
     * cache entry exists.
     */
    public static TokenResult checkAccessToken(String accessToken) {        
         TokenResult result = null;
         try
         {
            if (APITokenUtils.IsNullOrEmpty(accessToken)) {
                return new TokenResult(TokenResult.ErrorCode.ERROR_CODE_INVALID_TOKEN, "");
            }
            //DECODE
            APITokenUtils.TokenEnt ent = APITokenUtils.decodeToken(accessToken);
            if (ent == null) {
                return new TokenResult(TokenResult.ErrorCode.ERROR_CODE_INVALID_TOKEN, "");
            }
            //GET MEMCACHE
            result = TokenCA.get(ent.uuid, ent.deviceId);
            if (result != null) {
                return result;
            }
            result = new TokenResult(TokenResult.ErrorCode.ERROR_CODE_INVALID_TOKEN, "");
          } catch (Exception e) {
		logger.error(LogUtil.stackTrace(e));
	 }
         return result;
    }

    /**
     * Returns false when either argument is empty, when the token does not decode, when no entry
     * is cached, or when an exception occurs. Otherwise it returns whether all three entries were
     * rewritten.
     */
    public static boolean updateAccessToken(String deviceInfo, String accessToken) {
         boolean result = false;
         try {
                if (StringUtils.isEmpty(accessToken) || StringUtils.isEmpty(deviceInfo)) {
                    return result;
                }
                
                APITokenUtils.TokenEnt ent = APITokenUtils.decodeToken(accessToken);
                if (ent == null) {
                    return result;
                }

                TokenResult tokenResult = TokenCA.get(ent.uuid, ent.deviceId);
                if (tokenResult == null) {
                    return result;
                }
                // Moves expiry forward from now on each update, so a token that keeps being
                // updated keeps a future tokenExpireAt.
                tokenResult.tokenExpireAt = DateTimeUtils.getMilisecondsNow() + ConfigInfo.TIME_TOKEN_EXPIRED;
                tokenResult.deviceInfo = deviceInfo;
                // If the new deviceInfo has no UserName member this yields "", and addTokenResult
                // then writes "" to the device's u- entry, clearing the earlier login name.
                tokenResult.userNameLogin= APITokenUtils.getValueFromDeviceInfo(deviceInfo, "UserName");
                
                //FOR LOG
                if (tokenResult.deviceInfo.contains("1d3c876afeaff20905435fba2e722d8c")) {
                    logger.warn("LOG_TOKEN_WRITE: [updateAccessToken]1 " + tokenResult.userNameLogin);
                }
                result = TokenCA.addTokenResult(ent.uuid, tokenResult, ent.deviceId);                
                return result;
	    } catch (Exception ex) {
                logger.error(LogUtil.stackTrace(ex));
                return result;
            }
   }
  
    /**
     * Returns "" when the token does not decode or has no cached entry.
     */
    public static String getDeviceInfo(String accessToken) {
         //DECODE
         APITokenUtils.TokenEnt ent = APITokenUtils.decodeToken(accessToken);
          if (ent == null) {
            return "";
         }
         //Get MEMCACHE
        TokenResult result= TokenCA.get(ent.uuid, ent.deviceId);
        if(result != null)
           return result.deviceInfo;
         return "";
    }
    
    public static String getUserLogin(String deviceId) {
        return TokenCA.getUsernameLoginByDeviceId(deviceId);
    }
    
      /**
       * TokenCA clears the entry by writing "" rather than deleting it, so getUserLogin then
       * returns "".
       */
      public static boolean removeUserLogin (String deviceId) {
        return  TokenCA.removeUsernameLoginByDeviceId(deviceId);
    }
    
       public static boolean addUserLogin (String deviceId, String userName) {
        return TokenCA.addUsernameLoginByDeviceId(deviceId, userName);
    }

    
}
