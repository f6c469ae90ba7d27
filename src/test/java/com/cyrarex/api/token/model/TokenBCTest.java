/*
 * Tests TokenBC of the token package: issuing, checking, updating device info and keeping a user
 * login per device. Each test makes a fresh random device id, so the tests do not see each other's
 * tokens. The helper issue signs a request with the expected MD5, and the tests then assert the
 * error codes for a bad signature, a stale timestamp and empty device info.
 */
package com.cyrarex.api.token.model;

import static org.junit.jupiter.api.Assertions.*;

import com.cyrarex.api.config.ConfigInfo;
import com.cyrarex.framework.util.DateTimeUtils;
import com.cyrarex.framework.util.StringUtils;

import org.junit.jupiter.api.Test;

class TokenBCTest {

    private static final String DEVICE_INFO = "{\"OsName\":\"iOS\"}";

    /**
     * The + on a String turns the long into text, so key "K", timestamp 1700 and device "d1" hash
     * the string "K1700d1".
     */
    static TokenResult issue(String deviceId, long timestamp) {
        return TokenBC.getAccessToken(DEVICE_INFO, timestamp, deviceId, StringUtils.doMD5(ConfigInfo.SECRECT_KEY + timestamp + deviceId));
    }

    @Test
    void getAccessTokenIssuesOneTokenPerDevice() {
        String deviceId = APITokenUtils.generateUuid();
        long now = DateTimeUtils.getMilisecondsNow();
        TokenResult first = issue(deviceId, now);
        assertEquals(TokenResult.ErrorCode.ERROR_CODE_SUCCESS, first.errorCode);
        // The token carries the device id, since decodeToken gets it back out.
        assertEquals(deviceId, APITokenUtils.decodeToken(first.accessToken).deviceId);
        assertTrue(first.tokenExpireAt > now);
        // A second request for the same device and timestamp gets the same token back, not a new
        // one.
        assertEquals(first.accessToken, issue(deviceId, now).accessToken);

        assertEquals(TokenResult.ErrorCode.ERROR_CODE_INVALID_SECRET_KEY, TokenBC.getAccessToken(DEVICE_INFO, now, deviceId, "wrong").errorCode);
        // The timestamp is 1000 ms older than ConfigInfo.TIME_TOKEN_LIMIT allows, so the request
        // is expected to be refused as TIME_INVALID.
        assertEquals(TokenResult.ErrorCode.ERROR_CODE_TIME_INVALID, issue(deviceId, now - ConfigInfo.TIME_TOKEN_LIMIT - 1000).errorCode);
        // Empty device info gives null instead of a result carrying an error code, so the caller
        // has to check for null.
        assertNull(TokenBC.getAccessToken("", now, deviceId, StringUtils.doMD5(ConfigInfo.SECRECT_KEY + now + deviceId)));
    }

    @Test
    void checkAccessTokenGivesTheStoredResult() {
        String deviceId = APITokenUtils.generateUuid();
        TokenResult checked = TokenBC.checkAccessToken(issue(deviceId, DateTimeUtils.getMilisecondsNow()).accessToken);
        assertEquals(TokenResult.ErrorCode.ERROR_CODE_SUCCESS, checked.errorCode);
        assertEquals(DEVICE_INFO, checked.deviceInfo);
        // With no login stored for the device, userNameLogin is an empty string, not null.
        assertEquals("", checked.userNameLogin);

        // An empty token is refused as INVALID_TOKEN rather than throwing.
        assertEquals(TokenResult.ErrorCode.ERROR_CODE_INVALID_TOKEN, TokenBC.checkAccessToken("").errorCode);
        String neverIssued = APITokenUtils.encodeToken(deviceId, DateTimeUtils.getMilisecondsNow()).token;
        assertEquals(TokenResult.ErrorCode.ERROR_CODE_INVALID_TOKEN, TokenBC.checkAccessToken(neverIssued).errorCode);
    }

    @Test
    void updateAccessTokenStoresDeviceInfoAndUserName() {
        String deviceId = APITokenUtils.generateUuid();
        String token = issue(deviceId, DateTimeUtils.getMilisecondsNow()).accessToken;
        // updateAccessToken records the UserName inside the device JSON as the login, which is
        // then seen both on the token and by device id.
        String deviceInfo = "{\"OsName\":\"iOS\",\"UserName\":\"alice\"}";
        assertTrue(TokenBC.updateAccessToken(deviceInfo, token));
        assertEquals(deviceInfo, TokenBC.getDeviceInfo(token));
        assertEquals("alice", TokenBC.checkAccessToken(token).userNameLogin);
        assertEquals("alice", TokenBC.getUserLogin(deviceId));
    }

    @Test
    void userLoginOfDevice() {
        String deviceId = APITokenUtils.generateUuid();
        assertTrue(TokenBC.addUserLogin(deviceId, "bob"));
        assertEquals("bob", TokenBC.getUserLogin(deviceId));
        assertTrue(TokenBC.removeUserLogin(deviceId));
        // After removal, the login reads back as an empty string, not null.
        assertEquals("", TokenBC.getUserLogin(deviceId));
    }
}
