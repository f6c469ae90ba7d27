/*
 * Runs one device through TokenBCA from issuing to checking to a device-info update. It also
 * checks that a token built by encodeToken, but never issued, is refused.
 */
package com.cyrarex.api.token.model;

import static org.junit.jupiter.api.Assertions.*;

import com.cyrarex.api.config.ConfigInfo;
import com.cyrarex.framework.util.DateTimeUtils;
import com.cyrarex.framework.util.StringUtils;

import org.junit.jupiter.api.Test;

class TokenBCATest {

    @Test
    void accessTokenThroughTransaction() throws Exception {
        String deviceId = APITokenUtils.generateUuid();
        long now = DateTimeUtils.getMilisecondsNow();
        // The signature is the MD5 of ConfigInfo.SECRECT_KEY, the timestamp and the device id,
        // concatenated in that order.
        TokenResult issued = TokenBCA.getAccessToken("{\"OsName\":\"iOS\"}", now, deviceId, StringUtils.doMD5(ConfigInfo.SECRECT_KEY + now + deviceId));
        assertEquals(TokenResult.ErrorCode.ERROR_CODE_SUCCESS, issued.errorCode);

        TokenResult checked = TokenBCA.checkAccessToken(issued.accessToken);
        assertEquals(TokenResult.ErrorCode.ERROR_CODE_SUCCESS, checked.errorCode);
        assertEquals("{\"OsName\":\"iOS\"}", checked.deviceInfo);

        assertTrue(TokenBCA.updateAccessToken("{\"OsName\":\"ANDROID\"}", issued.accessToken));
        // The update replaces the stored device info, so reading it back gives the ANDROID value
        // instead of the iOS one.
        assertEquals("{\"OsName\":\"ANDROID\"}", TokenBCA.getDeviceInfo(issued.accessToken));

        // This token is well formed, for the same device and time, but was never handed out by
        // getAccessToken, so the test expects checking and updating it to fail.
        String neverIssued = APITokenUtils.encodeToken(deviceId, now).token;
        assertEquals(TokenResult.ErrorCode.ERROR_CODE_INVALID_TOKEN, TokenBCA.checkAccessToken(neverIssued).errorCode);
        assertFalse(TokenBCA.updateAccessToken("{}", neverIssued));
    }
}
