/*
 * Implements a two-level token scheme in Redis through TokenCA: a refresh token tied to a device,
 * and short-lived access tokens derived from it. Three key kinds link them: tdevice: maps a device
 * ID to its refresh token, rtoken: maps a refresh token to device info, and token: maps an access
 * token to its refresh token. getRefeshToken verifies a signed request and writes all three keys.
 * getAccessToken issues a new access token from a refresh token. The remaining methods follow
 * access token to refresh token to device info.
 */
package com.cyrarex.api.tokenv2.model;

import com.cyrarex.api.config.ConfigInfo;
import com.cyrarex.api.config.TokenUtils;
import com.cyrarex.framework.common.LogUtil;
import com.cyrarex.framework.util.DateTimeUtils;
import com.cyrarex.framework.util.StringUtils;

import org.apache.log4j.Logger;

public class TokenBC {
    private static final Logger logger = LogUtil.getLogger(TokenBC.class);
    private static final String prefixKeyRefeshToken = "rtoken:%s";
    private static final String prefixKeyAccessToken = "token:%s";
    private static final String prefixKeyDevice = "tdevice:%s";


    /**
     * Returns null if anything throws, because the catch logs the exception and returns null.
     */
    public static TokenResult getRefeshToken(String deviceInfo, long timestamp, String deviceId, String md5) throws Exception {
        try {
            // Unlike the version-one check, md5 must also be non-empty here.
            if (TokenUtils.IsNullOrEmpty(deviceInfo)||TokenUtils.IsNullOrEmpty(deviceId)||TokenUtils.IsNullOrEmpty(md5))
                return TokenResult.returnInvalidDeviceInfo();
            String _md5 = StringUtils.doMD5(ConfigInfo.SECRECT_KEY + timestamp + deviceId);
            if (ConfigInfo.CHECK_TIME_LIMIT) {
                long now = DateTimeUtils.getMilisecondsNow();
                long timeReal = now - timestamp;
                // Skew is rejected in both directions, using the same limit as the other signed
                // calls.
                if (Math.abs(timeReal) > ConfigInfo.TIME_TOKEN_LIMIT)
                    return TokenResult.returnInvalidTime();
            }
            if (_md5.equals(md5)) {
                TokenResult tokenResult = new TokenResult();
                String keyDeviceToken = String.format(prefixKeyDevice, deviceId);
                String cachedRefeshToken = TokenCA.get(keyDeviceToken);
                // An existing refresh token for the device is reused. Repeat calls therefore keep
                // the same refresh token and only refresh its device info and lifetime.
                if (!TokenUtils.IsNullOrEmpty(cachedRefeshToken)) {
                    tokenResult.refeshToken = cachedRefeshToken;
                }else{
                    // A new refresh token is the MD5 of the signature's hex string followed by the
                    // timestamp's digits.
                    tokenResult.refeshToken = StringUtils.doMD5(_md5+timestamp);
                }
                String keyRefeshToken = String.format(prefixKeyRefeshToken, tokenResult.refeshToken);
                // The rtoken entry is written before the tdevice link, and both use
                // TIME_REFRESHTOKENV3_EXPIRED as their lifetime.
                if(!TokenCA.set(keyRefeshToken,deviceInfo, ConfigInfo.TIME_REFRESHTOKENV3_EXPIRED)){
                    tokenResult.errorCode = TokenResult.ErrorCode.ERROR_CODE_INSERT_TOKEN_FAIL;
                    tokenResult.accessToken="";
                    return tokenResult;
                }
                if(!TokenCA.set(keyDeviceToken,tokenResult.refeshToken, ConfigInfo.TIME_REFRESHTOKENV3_EXPIRED)){
                    tokenResult.errorCode = TokenResult.ErrorCode.ERROR_CODE_INSERT_TOKEN_FAIL;
                    tokenResult.accessToken="";
                    return tokenResult;
                }
                // the access token changes with each 100-second slice of the timestamp
                long timeAccessToken=(timestamp/100000);
                // For example, timestamps 250000 and 299999 both give slice 2, and therefore the
                // same access token for a given refresh token.
                tokenResult.accessToken = StringUtils.doMD5(tokenResult.refeshToken+timeAccessToken);
                String keyAccessToken = String.format(prefixKeyAccessToken, tokenResult.accessToken);
                // Maps the access token back to its refresh token, using the access-token
                // lifetime.
                if(!TokenCA.set(keyAccessToken,tokenResult.refeshToken, ConfigInfo.TIME_ACCESSTOKENV2_EXPIRED)){
                    tokenResult.errorCode = TokenResult.ErrorCode.ERROR_CODE_INSERT_TOKEN_FAIL;
                    // On this failure accessToken is left set rather than blanked.
                    return tokenResult;
                }

                tokenResult.errorCode = TokenResult.ErrorCode.ERROR_CODE_SUCCESS;
                // The reported duration is the configured lifetime passed to expire, multiplied by
                // 1000. For example, 3600 becomes 3600000.
                tokenResult.durationAccessToken = ConfigInfo.TIME_ACCESSTOKENV2_EXPIRED*1000;
                tokenResult.deviceInfo = deviceInfo;
                return tokenResult;
            } else {
                return TokenResult.returnInvalidSecretKey();
            }
        } catch (Exception e) {
            logger.error(LogUtil.stackTrace(e));
            return null;
        }
    }

    /**
     * No signature is checked here: a refresh token whose rtoken entry still exists is enough. The
     * caller's timestamp chooses the 100-second slice, so calls within the same slice return the
     * same access token.
     */
    public static TokenResult getAccessToken(String refeshToken, long timestamp) throws Exception {
        final TokenResult tokenResult = new TokenResult();
        if (ConfigInfo.CHECK_TIME_LIMIT) {
            long now = DateTimeUtils.getMilisecondsNow();
            long timeReal = now - timestamp;
            if (Math.abs(timeReal) > ConfigInfo.TIME_TOKEN_LIMIT) {
                tokenResult.errorCode = TokenResult.ErrorCode.ERROR_CODE_TIME_INVALID;
                return tokenResult;
            }
        }
        String keyRefesh = String.format(prefixKeyRefeshToken , refeshToken);
        String deviceInfoByRefeshToken = TokenCA.get(keyRefesh);
        // An unknown or expired refresh token has no rtoken entry and fails here.
        if (TokenUtils.IsNullOrEmpty(deviceInfoByRefeshToken)) {
            tokenResult.errorCode = TokenResult.ErrorCode.ERROR_CODE_REFESH_TOKEN_INVALID;
            return tokenResult;
        }
        long timeAccessToken = (timestamp /100000);
        tokenResult.accessToken = StringUtils.doMD5(refeshToken+timeAccessToken);
        tokenResult.durationAccessToken = ConfigInfo.TIME_ACCESSTOKENV2_EXPIRED *1000;
        String keyAccessToken = String.format(prefixKeyAccessToken , tokenResult.accessToken);
        // Setting the key again renews the access entry's lifetime on each call.
        if(!TokenCA.set(keyAccessToken,refeshToken,ConfigInfo.TIME_ACCESSTOKENV2_EXPIRED)){
            tokenResult.errorCode = TokenResult.ErrorCode.ERROR_CODE_INSERT_TOKEN_FAIL;
            return tokenResult;
        }
        tokenResult.errorCode = TokenResult.ErrorCode.ERROR_CODE_SUCCESS;
        tokenResult.refeshToken=refeshToken;
        tokenResult.deviceInfo = deviceInfoByRefeshToken;
        return tokenResult;
    }

    /**
     * The token is valid while the token: key still holds a refresh token; whether that refresh
     * token is still valid is not checked.
     */
    public static boolean checkAccessToken(String accessToken) {
        String key = String.format(prefixKeyAccessToken, accessToken);
        String refeshToken = TokenCA.get(key);
        return !TokenUtils.IsNullOrEmpty(refeshToken);
    }
    /**
     * Returns "" when the access-token lookup misses. Otherwise it returns whatever TokenCA.get
     * gives for the refresh key, which is null on a missing client or an exception.
     */
    public static String getDeviceInfo(String accessToken) {
        String key = String.format(prefixKeyAccessToken, accessToken);
        String refeshToken = TokenCA.get(key);
        if(TokenUtils.IsNullOrEmpty(refeshToken))return "";
        String keyRefeshToken = String.format(prefixKeyRefeshToken, refeshToken);
        return TokenCA.get(keyRefeshToken);
    }
    /**
     * Replaces the device info behind the access token's refresh token and resets its lifetime.
     * Every access token derived from that refresh token then sees the change, because they all
     * share one rtoken key.
     */
    public static boolean updateDeviceInfo(String accessToken,String deviceInfo) throws Exception{
        String key = String.format(prefixKeyAccessToken, accessToken);
        String refeshToken = TokenCA.get(key);
        if(TokenUtils.IsNullOrEmpty(refeshToken))return false;
        String keyRefeshToken = String.format(prefixKeyRefeshToken, refeshToken);
        return TokenCA.set(keyRefeshToken,deviceInfo,ConfigInfo.TIME_REFRESHTOKENV3_EXPIRED);
    }
    /**
     * Applies the same signature and skew checks as getRefeshToken but writes nothing. Each
     * rejection or miss returns "", and an exception returns null.
     */
    public static String getRefeshTokenByDeviceId(long timestamp, String deviceId, String md5) throws Exception{
        try {
            String _md5 = StringUtils.doMD5(ConfigInfo.SECRECT_KEY + timestamp + deviceId);
            if (ConfigInfo.CHECK_TIME_LIMIT) {
                long now = DateTimeUtils.getMilisecondsNow();
                long timeReal = now - timestamp;
                if (Math.abs(timeReal) > ConfigInfo.TIME_TOKEN_LIMIT)
                    return "";
            }
            if (_md5.equals(md5)) {
                String keyDeviceToken = String.format(prefixKeyDevice, deviceId);
                String cachedRefeshToken = TokenCA.get(keyDeviceToken);
                if(TokenUtils.IsNullOrEmpty(cachedRefeshToken))return "";
                return cachedRefeshToken;
            } else {
                return "";
            }
        } catch (Exception e) {
            logger.error(LogUtil.stackTrace(e));
            return null;
        }
    }
}
