/*
 * Tests TokenBC of tokenv3, where device info travels as bytes and getDeviceInfoString reads it
 * back as text. The signature md5 is built per test instance from the same now field, so every
 * call in a test signs the same request. getRefeshTokenHasExpired and updateDeviceInfoHasExpired
 * are run next to their plain forms and are expected to give the same outcome here.
 */
package com.cyrarex.api.tokenv3.model;

import static org.junit.jupiter.api.Assertions.*;

import com.cyrarex.api.config.ConfigInfo;
import com.cyrarex.framework.util.DateTimeUtils;
import com.cyrarex.framework.util.StringUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class TokenBCTest {

    /**
     * The bytes are UTF-8, so getDeviceInfoString can be compared with the same JSON as text.
     */
    private static final byte[] INFO = "{\"OsName\":\"iOS\"}".getBytes(StandardCharsets.UTF_8);
    private final String deviceId = UUID.randomUUID().toString();
    private final long now = DateTimeUtils.getMilisecondsNow();
    /**
     * Fields initialise in textual order, so now is already set when this runs, and the signature
     * covers exactly that timestamp and device id.
     */
    private final String md5 = StringUtils.doMD5(ConfigInfo.SECRECT_KEY + now + deviceId);

    @Test
    void getRefeshTokenKeepsTheDeviceRefreshToken() throws Exception {
        TokenResult first = TokenBC.getRefeshToken(INFO, now, deviceId, md5);
        assertEquals(TokenResult.ErrorCode.ERROR_CODE_SUCCESS, first.errorCode);
        assertTrue(TokenBC.checkAccessToken(first.accessToken));
        assertEquals(ConfigInfo.TIME_ACCESSTOKENV3_EXPIRED * 1000L, first.durationAccessToken);
        // Given the same signed request, the HasExpired form returns the refresh token already
        // issued, not a new one.
        TokenResult again = TokenBC.getRefeshTokenHasExpired(INFO, now, deviceId, md5);
        assertEquals(TokenResult.ErrorCode.ERROR_CODE_SUCCESS, again.errorCode);
        assertEquals(first.refeshToken, again.refeshToken);

        // Null device info is refused as INVALID_DEVICE_INFO.
        assertEquals(TokenResult.ErrorCode.ERROR_CODE_INVALID_DEVICE_INFO, TokenBC.getRefeshToken(null, now, deviceId, md5).errorCode);
        assertEquals(TokenResult.ErrorCode.ERROR_CODE_INVALID_SECRET_KEY, TokenBC.getRefeshTokenHasExpired(INFO, now, deviceId, "wrong").errorCode);
    }

    @Test
    void getAccessTokenOfRefreshToken() throws Exception {
        String refeshToken = TokenBC.getRefeshToken(INFO, now, deviceId, md5).refeshToken;
        // Renewing one second after issue keeps the same refresh token.
        TokenResult renewed = TokenBC.getAccessToken(refeshToken, now + 1000);
        assertEquals(TokenResult.ErrorCode.ERROR_CODE_SUCCESS, renewed.errorCode);
        assertEquals(refeshToken, renewed.refeshToken);
        assertTrue(TokenBC.checkAccessToken(renewed.accessToken));

        assertEquals(TokenResult.ErrorCode.ERROR_CODE_REFESH_TOKEN_INVALID, TokenBC.getAccessToken(UUID.randomUUID().toString(), now).errorCode);
    }

    @Test
    void deviceInfoOfAccessToken() throws Exception {
        String accessToken = TokenBC.getRefeshToken(INFO, now, deviceId, md5).accessToken;
        // assertArrayEquals compares contents, whereas assertEquals on two arrays would compare
        // references.
        assertArrayEquals(INFO, TokenBC.getDeviceInfo(accessToken));
        assertEquals("{\"OsName\":\"iOS\"}", TokenBC.getDeviceInfoString(accessToken));
        assertTrue(TokenBC.updateDeviceInfo(accessToken, "updated".getBytes(StandardCharsets.UTF_8)));
        assertEquals("updated", TokenBC.getDeviceInfoString(accessToken));
        // updateDeviceInfoHasExpired also replaces the stored bytes while the token is live.
        assertTrue(TokenBC.updateDeviceInfoHasExpired(accessToken, "kept".getBytes(StandardCharsets.UTF_8)));
        assertEquals("kept", TokenBC.getDeviceInfoString(accessToken));

        String unknown = UUID.randomUUID().toString();
        assertFalse(TokenBC.checkAccessToken(unknown));
        // For an unknown token the byte getter gives null, whereas tokenv2 gives an empty string.
        assertNull(TokenBC.getDeviceInfo(unknown));
        assertFalse(TokenBC.updateDeviceInfo(unknown, INFO));
    }
}
