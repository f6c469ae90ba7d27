/*
 * Tests TokenBC of tokenv2, which gives each device a refresh token and hands out access tokens
 * through it. The deviceId and now fields are fresh for each test, because JUnit makes a new
 * instance per test method by default, so each test works on its own device. Asking again for the
 * same device returns the refresh token already issued, while access tokens of different devices
 * differ.
 */
package com.cyrarex.api.tokenv2.model;

import static org.junit.jupiter.api.Assertions.*;

import com.cyrarex.api.config.ConfigInfo;
import com.cyrarex.framework.util.DateTimeUtils;
import com.cyrarex.framework.util.StringUtils;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class TokenBCTest {

    private final String deviceId = UUID.randomUUID().toString();
    private final long now = DateTimeUtils.getMilisecondsNow();

    private static String md5(long timestamp, String deviceId) {
        return StringUtils.doMD5(ConfigInfo.SECRECT_KEY + timestamp + deviceId);
    }

    /**
     * Signs the way clients do: the MD5 of ConfigInfo.SECRECT_KEY, the timestamp and the field
     * deviceId.
     */
    private TokenResult issue(String deviceInfo, long timestamp) throws Exception {
        return TokenBC.getRefeshToken(deviceInfo, timestamp, deviceId, md5(timestamp, deviceId));
    }

    @Test
    void getRefeshTokenKeepsTheDeviceRefreshToken() throws Exception {
        TokenResult first = issue("info", now);
        assertEquals(TokenResult.ErrorCode.ERROR_CODE_SUCCESS, first.errorCode);
        // The refresh token is expected to be exactly 32 characters long.
        assertEquals(32, first.refeshToken.length());
        assertTrue(TokenBC.checkAccessToken(first.accessToken));
        // The expected duration is the setting times 1000, so 3600 gives 3600000. The test thus
        // reads the setting as seconds and the duration as milliseconds.
        assertEquals(ConfigInfo.TIME_ACCESSTOKENV2_EXPIRED * 1000L, first.durationAccessToken);
        // A second request one second later, for the same device, gets the same refresh token
        // back.
        assertEquals(first.refeshToken, issue("info", now + 1000).refeshToken);

        assertEquals(TokenResult.ErrorCode.ERROR_CODE_INVALID_DEVICE_INFO, issue("", now).errorCode);
        assertEquals(TokenResult.ErrorCode.ERROR_CODE_INVALID_SECRET_KEY, TokenBC.getRefeshToken("info", now, deviceId, "wrong").errorCode);
    }

    @Test
    void getAccessTokenOfRefreshToken() throws Exception {
        String refeshToken = issue("info", now).refeshToken;
        // now + 200000 is 200 seconds after issue. The renewed result keeps the same refresh token
        // and device info.
        TokenResult renewed = TokenBC.getAccessToken(refeshToken, now + 200000);
        assertEquals(TokenResult.ErrorCode.ERROR_CODE_SUCCESS, renewed.errorCode);
        assertEquals(refeshToken, renewed.refeshToken);
        assertEquals("info", renewed.deviceInfo);
        assertTrue(TokenBC.checkAccessToken(renewed.accessToken));
        String other = UUID.randomUUID().toString();
        String otherRefeshToken = TokenBC.getRefeshToken("info", now, other, md5(now, other)).refeshToken;
        // Access tokens renewed from two devices' refresh tokens must differ.
        assertNotEquals(renewed.accessToken, TokenBC.getAccessToken(otherRefeshToken, now + 200000).accessToken);

        // A random UUID was never issued as a refresh token, so it is refused.
        assertEquals(TokenResult.ErrorCode.ERROR_CODE_REFESH_TOKEN_INVALID, TokenBC.getAccessToken(UUID.randomUUID().toString(), now).errorCode);
    }

    @Test
    void deviceInfoOfAccessToken() throws Exception {
        String accessToken = issue("info", now).accessToken;
        assertEquals("info", TokenBC.getDeviceInfo(accessToken));
        assertTrue(TokenBC.updateDeviceInfo(accessToken, "updated"));
        assertEquals("updated", TokenBC.getDeviceInfo(accessToken));

        String unknown = UUID.randomUUID().toString();
        assertFalse(TokenBC.checkAccessToken(unknown));
        // An unknown access token gives an empty device-info string and a false update, not an
        // exception.
        assertEquals("", TokenBC.getDeviceInfo(unknown));
        assertFalse(TokenBC.updateDeviceInfo(unknown, "updated"));
    }

    @Test
    void getRefeshTokenByDeviceId() throws Exception {
        String refeshToken = issue("info", now).refeshToken;
        // The signed device id fetches the device's refresh token again. With a bad signature, the
        // answer is an empty string rather than an error code.
        assertEquals(refeshToken, TokenBC.getRefeshTokenByDeviceId(now, deviceId, md5(now, deviceId)));
        assertEquals("", TokenBC.getRefeshTokenByDeviceId(now, deviceId, "wrong"));
    }
}
