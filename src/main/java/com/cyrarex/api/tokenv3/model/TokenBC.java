/*
 * Issues and resolves device tokens kept in the token cache under three key families:
 * tdevice:<deviceId> maps a device to its refresh token, rtoken:<refreshToken> holds the device
 * info bytes, and token:<accessToken> maps an access token back to its refresh token. The two
 * registration methods check the caller's MD5 signature and clock skew, then write the rtoken,
 * tdevice and token entries in that order. getAccessToken mints further access tokens from a live
 * refresh token. The lookup and update methods walk the chain from access token to refresh token
 * to device info, so they depend on entries the registration methods wrote.
 */
package com.cyrarex.api.tokenv3.model;

import com.cyrarex.api.config.ConfigInfo;
import com.cyrarex.api.config.TokenUtils;
import com.cyrarex.framework.common.LogUtil;
import com.cyrarex.framework.util.DateTimeUtils;
import com.cyrarex.framework.util.StringUtils;

import org.apache.log4j.Logger;

public class TokenBC {

    private static final Logger logger = LogUtil.getLogger(TokenBC.class);

    /**
     * String.format templates; for example device id abc gives tdevice:abc and refresh token r1
     * gives rtoken:r1.
     */
    private static final String prefixKeyRefeshToken = "rtoken:%s";
    private static final String prefixKeyAccessToken = "token:%s";
    private static final String prefixKeyDevice = "tdevice:%s";

    /**
     * Returns tokens on success, a factory error result for bad input, or null when anything
     * inside throws, since the catch block logs and swallows it.
     */
    public static TokenResult getRefeshToken(byte[] deviceInfo, long timestamp, String deviceId, String md5) throws Exception {
        try {
            if (deviceInfo == null || TokenUtils.IsNullOrEmpty(deviceId) || TokenUtils.IsNullOrEmpty(md5))
                return TokenResult.returnInvalidDeviceInfo();

            // Expected signature is the MD5 of secret key, timestamp and device id concatenated as
            // text; it is also reused as seed material for a new refresh token.
            String _md5 = StringUtils.doMD5(ConfigInfo.SECRECT_KEY + timestamp + deviceId);

            if (ConfigInfo.CHECK_TIME_LIMIT) {
                long now = DateTimeUtils.getMilisecondsNow();
                long timeReal = now - timestamp;

                // The skew check is symmetric: with now 10,000 and timestamp 12,000 the difference
                // is -2,000, and its absolute value 2,000 is compared to TIME_TOKEN_LIMIT, so
                // timestamps ahead of the server clock are limited too.
                if (Math.abs(timeReal) > ConfigInfo.TIME_TOKEN_LIMIT)
                    return TokenResult.returnInvalidTime();
            }

            // When CHECK_TIME_LIMIT is on, the time check runs first, so a stale timestamp with a
            // wrong signature is reported as a time error.
            if (!_md5.equals(md5))
                return TokenResult.returnInvalidSecretKey();

            TokenResult tokenResult = new TokenResult();

            String keyDeviceToken = String.format(prefixKeyDevice, deviceId);
            String cachedRefeshToken = TokenCA.getString(keyDeviceToken);

            // A device that still has a tdevice entry keeps the same refresh token; otherwise a
            // new one is hashed from the signature, timestamp and 32 random characters.
            if (!TokenUtils.IsNullOrEmpty(cachedRefeshToken))
                tokenResult.refeshToken = cachedRefeshToken;
            else
                tokenResult.refeshToken = StringUtils.doMD5(_md5 + timestamp +
                        StringUtils.getRandomString(32));

            String keyRefeshToken = String.format(prefixKeyRefeshToken, tokenResult.refeshToken);

            // Both entries are rewritten on every call, which restarts their expiry. If this first
            // write fails nothing else is stored and the access token is left empty.
            if (!TokenCA.set(keyRefeshToken, deviceInfo, ConfigInfo.TIME_REFRESHTOKENV3_EXPIRED)) {
                tokenResult.errorCode = TokenResult.ErrorCode.ERROR_CODE_INSERT_TOKEN_FAIL;
                tokenResult.accessToken = "";
                return tokenResult;
            }

            // A failure here leaves the rtoken entry just written in place, while the device
            // mapping keeps its previous value or stays absent.
            if (!TokenCA.set(keyDeviceToken, tokenResult.refeshToken, ConfigInfo.TIME_REFRESHTOKENV3_EXPIRED)) {
                tokenResult.errorCode = TokenResult.ErrorCode.ERROR_CODE_INSERT_TOKEN_FAIL;
                tokenResult.accessToken = "";
                return tokenResult;
            }

            // Integer division drops the remainder, e.g. 5,999 becomes 5.
            long timeAccessToken = (timestamp / 1000);

            tokenResult.accessToken = StringUtils.doMD5(tokenResult.refeshToken + timeAccessToken +
                    StringUtils.getRandomString(32));

            String keyAccessToken = String.format(prefixKeyAccessToken, tokenResult.accessToken);
            // On failure the refresh token is already stored and is returned together with an
            // access token that has no cache entry.
            if (!TokenCA.set(keyAccessToken, tokenResult.refeshToken, ConfigInfo.TIME_ACCESSTOKENV3_EXPIRED)) {
                tokenResult.errorCode = TokenResult.ErrorCode.ERROR_CODE_INSERT_TOKEN_FAIL;
                return tokenResult;
            }

            tokenResult.errorCode = TokenResult.ErrorCode.ERROR_CODE_SUCCESS;
            // Lifetime reported as the cache expiry value times 1000, e.g. 3,600 becomes
            // 3,600,000.
            tokenResult.durationAccessToken = ConfigInfo.TIME_ACCESSTOKENV3_EXPIRED * 1000;

            return tokenResult;
        } catch (Exception ex) {
            logger.error(LogUtil.stackTrace(ex));
            return null;
        }
    }

    /**
     * Same flow as getRefeshToken except that the rtoken and tdevice entries use
     * TIME_REFRESHTOKENV3_EXPIRED_NOT_USE; the access token entry still uses
     * TIME_ACCESSTOKENV3_EXPIRED.
     */
    public static TokenResult getRefeshTokenHasExpired(byte[] deviceInfo, long timestamp, String deviceId, String md5) throws Exception {
        try {
            if (deviceInfo == null || TokenUtils.IsNullOrEmpty(deviceId) || TokenUtils.IsNullOrEmpty(md5))
                return TokenResult.returnInvalidDeviceInfo();

            String _md5 = StringUtils.doMD5(ConfigInfo.SECRECT_KEY + timestamp + deviceId);

            if (ConfigInfo.CHECK_TIME_LIMIT) {
                long now = DateTimeUtils.getMilisecondsNow();
                long timeReal = now - timestamp;

                if (Math.abs(timeReal) > ConfigInfo.TIME_TOKEN_LIMIT)
                    return TokenResult.returnInvalidTime();
            }

            if (!_md5.equals(md5))
                return TokenResult.returnInvalidSecretKey();

            TokenResult tokenResult = new TokenResult();

            String keyDeviceToken = String.format(prefixKeyDevice, deviceId);
            String cachedRefeshToken = TokenCA.getString(keyDeviceToken);

            if (!TokenUtils.IsNullOrEmpty(cachedRefeshToken))
                tokenResult.refeshToken = cachedRefeshToken;
            else
                tokenResult.refeshToken = StringUtils.doMD5(_md5 + timestamp +
                        StringUtils.getRandomString(32));

            String keyRefeshToken = String.format(prefixKeyRefeshToken, tokenResult.refeshToken);

            if (!TokenCA.set(keyRefeshToken, deviceInfo, ConfigInfo.TIME_REFRESHTOKENV3_EXPIRED_NOT_USE)) {
                tokenResult.errorCode = TokenResult.ErrorCode.ERROR_CODE_INSERT_TOKEN_FAIL;
                tokenResult.accessToken = "";
                return tokenResult;
            }

            if (!TokenCA.set(keyDeviceToken, tokenResult.refeshToken, ConfigInfo.TIME_REFRESHTOKENV3_EXPIRED_NOT_USE)) {
                tokenResult.errorCode = TokenResult.ErrorCode.ERROR_CODE_INSERT_TOKEN_FAIL;
                tokenResult.accessToken = "";
                return tokenResult;
            }

            long timeAccessToken = (timestamp / 1000);

            tokenResult.accessToken = StringUtils.doMD5(tokenResult.refeshToken + timeAccessToken +
                    StringUtils.getRandomString(32));

            String keyAccessToken = String.format(prefixKeyAccessToken, tokenResult.accessToken);
            if (!TokenCA.set(keyAccessToken, tokenResult.refeshToken, ConfigInfo.TIME_ACCESSTOKENV3_EXPIRED)) {
                tokenResult.errorCode = TokenResult.ErrorCode.ERROR_CODE_INSERT_TOKEN_FAIL;
                return tokenResult;
            }

            tokenResult.errorCode = TokenResult.ErrorCode.ERROR_CODE_SUCCESS;
            tokenResult.durationAccessToken = ConfigInfo.TIME_ACCESSTOKENV3_EXPIRED * 1000;

            return tokenResult;
        } catch (Exception ex) {
            logger.error(LogUtil.stackTrace(ex));
            return null;
        }
    }

    /**
     * Has no catch block and checks no signature: it checks only the clock skew and that an rtoken
     * entry exists for the given refresh token.
     */
    public static TokenResult getAccessToken(String refeshToken, long timestamp) throws Exception {
        // Starts as ERROR_CODE_INVALID_TOKEN with empty tokens; every path below sets errorCode
        // before returning.
        TokenResult tokenResult = new TokenResult();

        if (ConfigInfo.CHECK_TIME_LIMIT) {
            long now = DateTimeUtils.getMilisecondsNow();
            long timeReal = now - timestamp;

            if (Math.abs(timeReal) > ConfigInfo.TIME_TOKEN_LIMIT) {
                tokenResult.errorCode = TokenResult.ErrorCode.ERROR_CODE_TIME_INVALID;
                return tokenResult;
            }
        }
        String keyRefesh = String.format(prefixKeyRefeshToken, refeshToken);

        Object deviceInfoByRefeshToken = TokenCA.get(keyRefesh);

        // Any non-null cache value counts as valid; the device info itself is not inspected.
        if (deviceInfoByRefeshToken == null) {
            tokenResult.errorCode = TokenResult.ErrorCode.ERROR_CODE_REFESH_TOKEN_INVALID;
            return tokenResult;
        }

        long timeAccessToken = (timestamp / 1000);

        // No random part here: the hash covers the rtoken key and the whole-second timestamp, so
        // two requests for one refresh token with timestamps 5,000 and 5,999 yield the same access
        // token and rewrite the same entry.
        tokenResult.accessToken = StringUtils.doMD5(keyRefesh + timeAccessToken);
        tokenResult.durationAccessToken = ConfigInfo.TIME_ACCESSTOKENV3_EXPIRED * 1000;

        String keyAccessToken = String.format(prefixKeyAccessToken, tokenResult.accessToken);
        if (!TokenCA.set(keyAccessToken, refeshToken, ConfigInfo.TIME_ACCESSTOKENV3_EXPIRED)) {
            tokenResult.errorCode = TokenResult.ErrorCode.ERROR_CODE_INSERT_TOKEN_FAIL;
            return tokenResult;
        }

        tokenResult.errorCode = TokenResult.ErrorCode.ERROR_CODE_SUCCESS;
        // The refresh token is echoed back only on success; on the failure paths refeshToken stays
        // empty.
        tokenResult.refeshToken = refeshToken;

        return tokenResult;
    }

    /**
     * True only when the access token maps to a non-empty refresh token; a missing entry, an
     * unavailable client (empty string) or a cache exception (null) all give false. The rtoken
     * entry is not checked.
     */
    public static boolean checkAccessToken(String accessToken) {
        String key = String.format(prefixKeyAccessToken, accessToken);
        String refeshToken = TokenCA.getString(key);

        return !TokenUtils.IsNullOrEmpty(refeshToken);
    }

    /**
     * Follows token:<accessToken> to the refresh token, then rtoken:<refreshToken> to the device
     * info; returns null when the first link is missing.
     */
    public static byte[] getDeviceInfo(String accessToken) {
        String key = String.format(prefixKeyAccessToken, accessToken);
        String refeshToken = TokenCA.getString(key);

        if (TokenUtils.IsNullOrEmpty(refeshToken))
            return null;

        String keyRefeshToken = String.format(prefixKeyRefeshToken, refeshToken);

        // The cast expects the byte array written by the registration or update methods.
        return (byte[]) TokenCA.get(keyRefeshToken);
    }

    /**
     * Same two-step lookup as getDeviceInfo, but TokenCA.getString decodes the stored bytes as
     * UTF-8.
     */
    public static String getDeviceInfoString(String accessToken) {
        String key = String.format(prefixKeyAccessToken, accessToken);
        String refeshToken = TokenCA.getString(key);

        if (TokenUtils.IsNullOrEmpty(refeshToken))
            return null;

        String keyRefeshToken = String.format(prefixKeyRefeshToken, refeshToken);

        return TokenCA.getString(keyRefeshToken);
    }

    /**
     * Replaces the device info behind an access token and restarts the rtoken entry's expiry; the
     * token and tdevice entries are untouched. Returns false when the access token has no refresh
     * token.
     */
    public static boolean updateDeviceInfo(String accessToken, byte[] deviceInfo) throws Exception {
        String key = String.format(prefixKeyAccessToken, accessToken);
        String refeshToken = TokenCA.getString(key);

        if (TokenUtils.IsNullOrEmpty(refeshToken))
            return false;

        String keyRefeshToken = String.format(prefixKeyRefeshToken, refeshToken);

        return TokenCA.set(keyRefeshToken, deviceInfo, ConfigInfo.TIME_REFRESHTOKENV3_EXPIRED);
    }

    /**
     * Same as updateDeviceInfo but stores the entry with TIME_REFRESHTOKENV3_EXPIRED_NOT_USE.
     */
    public static boolean updateDeviceInfoHasExpired(String accessToken, byte[] deviceInfo) throws Exception {
        String key = String.format(prefixKeyAccessToken, accessToken);
        String refeshToken = TokenCA.getString(key);

        if (TokenUtils.IsNullOrEmpty(refeshToken))
            return false;

        String keyRefeshToken = String.format(prefixKeyRefeshToken, refeshToken);

        return TokenCA.set(keyRefeshToken, deviceInfo, ConfigInfo.TIME_REFRESHTOKENV3_EXPIRED_NOT_USE);
    }
}
