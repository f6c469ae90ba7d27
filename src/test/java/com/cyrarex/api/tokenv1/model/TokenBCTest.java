/*
 * Tests TokenBC of tokenv1, where a device's access token is derived, not random: it is the MD5 of
 * ConfigInfo.SECRECT_KEY, the app name and the device id. Issuing again for the same device
 * returns the stored result and keeps the first device info. The last test shows convertToken
 * carrying a device's login from the token package into a tokenv1 token, keyed by the AppName in
 * the device JSON.
 */
package com.cyrarex.api.tokenv1.model;

import static org.junit.jupiter.api.Assertions.*;

import com.cyrarex.api.config.ConfigInfo;
import com.cyrarex.framework.util.DateTimeUtils;
import com.cyrarex.framework.util.JSONUtil;
import com.cyrarex.framework.util.StringUtils;

import java.io.StringWriter;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;

class TokenBCTest {

    private static String md5(long timestamp, String deviceId) {
        return StringUtils.doMD5(ConfigInfo.SECRECT_KEY + timestamp + deviceId);
    }

    @Test
    void getAccessTokenGivesTheDeviceToken() {
        String deviceId = UUID.randomUUID().toString();
        long now = DateTimeUtils.getMilisecondsNow();
        StringWriter log = new StringWriter();
        // This log4j appender catches what TokenCA logs while the token is issued, so the test can
        // assert the token text never appears in that log. It is removed straight afterwards so
        // later code does not write into it.
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        Logger.getLogger(TokenCA.class).addAppender(appender);
        TokenResult first = TokenBC.getAccessToken(deviceId, "NCTMobile", "first", now, md5(now, deviceId));
        Logger.getLogger(TokenCA.class).removeAppender(appender);
        assertFalse(log.toString().contains(first.accessToken));
        assertEquals(TokenResult.ErrorCode.ERROR_CODE_SUCCESS, first.errorCode);
        // No timestamp goes into the token, so it does not change with the time of the request.
        assertEquals(StringUtils.doMD5(ConfigInfo.SECRECT_KEY + "NCTMobile" + deviceId), first.accessToken);
        assertEquals("first", first.deviceInfo);
        // A second request with new device info still returns first, so issuing again does not
        // overwrite what is stored.
        assertEquals("first", TokenBC.getAccessToken(deviceId, "NCTMobile", "second", now, md5(now, deviceId)).deviceInfo);

        // An empty app name is refused as INVALID_DEVICE_INFO.
        assertEquals(TokenResult.ErrorCode.ERROR_CODE_INVALID_DEVICE_INFO, TokenBC.getAccessToken(deviceId, "", "first", now, md5(now, deviceId)).errorCode);
        assertEquals(TokenResult.ErrorCode.ERROR_CODE_INVALID_SECRET_KEY, TokenBC.getAccessToken(deviceId, "NCTMobile", "first", now, "wrong").errorCode);
    }

    @Test
    void checkUpdateAndGetDeviceInfo() {
        String deviceId = UUID.randomUUID().toString();
        long now = DateTimeUtils.getMilisecondsNow();
        String token = TokenBC.getAccessToken(deviceId, "NCTMobile", "first", now, md5(now, deviceId)).accessToken;
        assertEquals("first", TokenBC.checkAccessToken(token).deviceInfo);
        assertTrue(TokenBC.updateAccessToken("second", token));
        assertEquals("second", TokenBC.getDeviceInfo(token));

        // The MD5 of the bare device id has the shape of a token but was never issued.
        String unknown = StringUtils.doMD5(deviceId);
        assertEquals(TokenResult.ErrorCode.ERROR_CODE_INVALID_TOKEN, TokenBC.checkAccessToken(unknown).errorCode);
        // For an unknown token, getDeviceInfo gives an empty string, not null.
        assertEquals("", TokenBC.getDeviceInfo(unknown));
    }

    @Test
    void convertTokenCarriesTheUserLogin() {
        String deviceId = UUID.randomUUID().toString();
        long now = DateTimeUtils.getMilisecondsNow();
        // Before the device has anything in the token package there is nothing to convert, so this
        // gives false.
        assertFalse(TokenBC.convertToken(deviceId));
        // The token is issued through the token package, whose device JSON names the app NCTVideo;
        // that name, not NCTMobile, goes into the converted token.
        com.cyrarex.api.token.model.TokenBC.getAccessToken("{\"AppName\":\"NCTVideo\",\"OsName\":\"iOS\"}", now, deviceId, md5(now, deviceId));
        com.cyrarex.api.token.model.TokenBC.addUserLogin(deviceId, "carol");

        assertTrue(TokenBC.convertToken(deviceId));
        // The converted token is looked up by its derived form: the MD5 of key + NCTVideo + device
        // id.
        TokenResult converted = TokenBC.checkAccessToken(StringUtils.doMD5(ConfigInfo.SECRECT_KEY + "NCTVideo" + deviceId));
        DeviceInfoEnt device = (DeviceInfoEnt) JSONUtil.DeSerialize(converted.deviceInfo, DeviceInfoEnt.class);
        // The login added in the token package is written into the converted device JSON as
        // UserName, next to the OsName from the original info.
        assertEquals("carol", device.UserName);
        assertEquals("iOS", device.OsName);
    }
}
