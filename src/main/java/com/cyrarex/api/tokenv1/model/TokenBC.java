/*
 * Issues and checks version-one access tokens, which are kept through TokenCA as a cache entry
 * from each token to a device-info string. getAccessToken verifies an MD5 signature over the
 * secret key, timestamp and device ID, and can reject a skewed timestamp. It then derives a fixed
 * token from the secret key, app name and device ID and stores the device info under that token if
 * no entry exists yet. checkAccessToken, getDeviceInfo and updateAccessToken read or overwrite
 * that same entry. convertToken rebuilds an entry from data held by the
 * com.cyrarex.api.token.model classes.
 */
package com.cyrarex.api.tokenv1.model;

import com.cyrarex.api.config.ConfigInfo;
import com.cyrarex.framework.common.LogUtil;
import com.cyrarex.framework.util.DateTimeUtils;
import com.cyrarex.framework.util.JSONUtil;
import com.cyrarex.framework.util.StringUtils;

import org.apache.log4j.Logger;

public class TokenBC {
    private static final Logger logger = LogUtil.getLogger(TokenBC.class);

    /**
     * The catch only logs, so if any step throws, this method returns null rather than an error
     * result.
     */
    public static TokenResult getAccessToken(String deviceId, String appName, String deviceInfo, long timestamp, String md5) {
        TokenResult token = null;
        try {
            // The md5 argument is not checked here; a null md5 just fails the equals comparison
            // below.
            if (APITokenUtils.IsNullOrEmpty(deviceInfo) || APITokenUtils.IsNullOrEmpty(deviceId) || APITokenUtils.IsNullOrEmpty(appName))
                return TokenResult.returnInvalidDeviceInfo();
            // The expected signature is the MD5 of the secret key, then the timestamp's decimal
            // digits, then the device ID, joined with no separators.
            String _md5 = StringUtils.doMD5(ConfigInfo.SECRECT_KEY + timestamp + deviceId);
            if (ConfigInfo.CHECK_TIME_LIMIT) {
                long now = DateTimeUtils.getMilisecondsNow();
                long timeReal = now - timestamp;
                // The absolute value rejects skew in both directions. For example, with a limit of
                // 300000, a timestamp 400000 ms ahead of now fails just like one 400000 ms behind.
                if (Math.abs(timeReal) > ConfigInfo.TIME_TOKEN_LIMIT)
                    return TokenResult.returnInvalidTime();
            }
            if (_md5.equals(md5)) {
                // The token depends only on the secret key, app name and device ID. Repeated calls
                // for the same app and device therefore give the same token, whatever the
                // timestamp.
                String hardToken = StringUtils.doMD5(ConfigInfo.SECRECT_KEY + appName + deviceId);
                // Starts from the invalid-token factory result and overwrites every field to build
                // a success result.
                token = TokenResult.returnInvalidToken();
                token.accessToken = hardToken;
                token.deviceInfo = deviceInfo;
                token.errorCode = TokenResult.ErrorCode.ERROR_CODE_SUCCESS;
                String cachedDeviceInfo = TokenCA.getDeviceInfoByToken(hardToken);
                // If the token is already cached, the stored device info replaces the one passed
                // in and nothing is written.
                if (!APITokenUtils.IsNullOrEmpty(cachedDeviceInfo)) {
                    token.deviceInfo = cachedDeviceInfo;
                } else {
                    // When the cache write fails, the token is blanked, so the caller does not
                    // receive a token that was never stored.
                    if (!TokenCA.addTokenResult(token)) {
                        token.accessToken = "";
                        token.errorCode = TokenResult.ErrorCode.ERROR_CODE_INSERT_TOKEN_FAILE;
                    }
                }
            } else {
                token = TokenResult.returnInvalidSecretKey();
            }
        } catch (Exception e) {
            logger.error(LogUtil.stackTrace(e));
        }
        return token;
    }

    /**
     * Succeeds only when the cache holds non-empty device info for the token. A miss, an empty
     * value or an exception all yield the invalid-token result.
     */
    public static TokenResult checkAccessToken(String accessToken) {
        try {
            if (APITokenUtils.IsNullOrEmpty(accessToken))
                return TokenResult.returnInvalidToken();
            String cachedDeviceInfo = TokenCA.getDeviceInfoByToken(accessToken);
            if (!APITokenUtils.IsNullOrEmpty(cachedDeviceInfo)) {
                TokenResult result = TokenResult.returnInvalidToken();
                result.accessToken = accessToken;
                result.errorCode = TokenResult.ErrorCode.ERROR_CODE_SUCCESS;
                result.deviceInfo = cachedDeviceInfo;
                return result;
            }
        } catch (Exception e) {
            logger.error(LogUtil.stackTrace(e));
        }
        return TokenResult.returnInvalidToken();
    }

    /**
     * Overwrites the device info for the token, creating the entry if it is absent. Returns the
     * cache write result, or false on empty input or an exception.
     */
    public static boolean updateAccessToken(String deviceInfo, String accessToken) {
        try {
            if (StringUtils.isEmpty(accessToken) || StringUtils.isEmpty(deviceInfo)) return false;

            TokenResult tokenCached = TokenResult.returnInvalidToken();
            tokenCached.accessToken = accessToken;
            tokenCached.errorCode = TokenResult.ErrorCode.ERROR_CODE_SUCCESS;
            tokenCached.deviceInfo = deviceInfo;
            return TokenCA.addTokenResult(tokenCached);
        } catch (Exception ex) {
            logger.error(LogUtil.stackTrace(ex));
            return false;
        }
    }

    /**
     * A null value, an empty value and an exception all map to an empty string.
     */
    public static String getDeviceInfo(String accessToken) {
        try {
            String cachedDeviceInfo = TokenCA.getDeviceInfoByToken(accessToken);
            if (APITokenUtils.IsNullOrEmpty(cachedDeviceInfo)) return "";
            return cachedDeviceInfo;
        } catch (Exception ex) {
            logger.error(LogUtil.stackTrace(ex));
            return "";
        }
    }

    /**
     * Returns false when the device has no token in the com.cyrarex.api.token.model store or that
     * token fails its check there.
     */
    public static boolean convertToken(String deviceId) {
        logger.fatal("convertToken: " + deviceId);
        String cachedAccessToken = com.cyrarex.api.token.model.TokenCA.getTokenByDeviceId(deviceId);
        if (APITokenUtils.IsNullOrEmpty(cachedAccessToken)) {
            return false;
        }
        com.cyrarex.api.token.model.TokenResult tokenFromCached = com.cyrarex.api.token.model.TokenBC.checkAccessToken(cachedAccessToken);
        if (tokenFromCached != null && tokenFromCached.errorCode == com.cyrarex.api.token.model.TokenResult.ErrorCode.ERROR_CODE_SUCCESS) {
            DeviceInfoEnt device = (DeviceInfoEnt) JSONUtil.DeSerialize(tokenFromCached.deviceInfo, DeviceInfoEnt.class);
            device.UserName = "";
            device.UserName = com.cyrarex.api.token.model.TokenCA.getUsernameLoginByDeviceId(deviceId);
            if (APITokenUtils.IsNullOrEmpty(device.UserName)) {
                // Retries with the lower-cased device ID when the exact ID has no login name.
                device.UserName = com.cyrarex.api.token.model.TokenCA.getUsernameLoginByDeviceId(deviceId.toLowerCase());
            }
            logger.fatal("convertToken: " + JSONUtil.Serialize(device));
            TokenResult token = TokenResult.returnInvalidToken();
            // Uses the same derivation as getAccessToken, so a later getAccessToken for this app
            // and device finds this entry and returns the rebuilt device info.
            String hardToken = StringUtils.doMD5(ConfigInfo.SECRECT_KEY + device.AppName + deviceId);
            token.accessToken = hardToken;
            token.deviceInfo = JSONUtil.Serialize(device);
            token.errorCode = TokenResult.ErrorCode.ERROR_CODE_SUCCESS;
            return TokenCA.addTokenResult(token);
        }
        return false;
    }
}
