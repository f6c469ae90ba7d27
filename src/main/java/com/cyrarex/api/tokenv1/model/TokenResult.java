/*
 * Carries a version-one token response: an ErrorCode value, the access token and the device-info
 * string. Each factory builds a failure result with empty device info and an empty token. TokenBC
 * builds its success results by starting from returnInvalidToken and overwriting the fields.
 */
package com.cyrarex.api.tokenv1.model;

public class TokenResult {
    public class ErrorCode {
        public static final int ERROR_CODE_SUCCESS = 0;
        public static final int ERROR_CODE_INVALID_SECRET_KEY = 1;
        public static final int ERROR_CODE_INSERT_TOKEN_FAILE = 2;
        public static final int ERROR_CODE_INVALID_TOKEN = 3;
        public static final int ERROR_CODE_TOKEN_EXPIRED = 4;
        public static final int ERROR_CODE_TIME_INVALID = 5;
        public static final int ERROR_CODE_INVALID_DEVICE_INFO = 6;
    }

    public int errorCode;
    /**
     * Defaults to an empty string, so failure results carry "" rather than null.
     */
    public String accessToken = "";
    public String deviceInfo;

    public TokenResult(int errorCode, String deviceInfo) {
        this.errorCode = errorCode;
        this.deviceInfo = deviceInfo;
    }

    public static TokenResult returnInvalidToken() {
        return new TokenResult(ErrorCode.ERROR_CODE_INVALID_TOKEN, "");
    }

    public static TokenResult returnInvalidSecretKey() {
        return new TokenResult(ErrorCode.ERROR_CODE_INVALID_SECRET_KEY, "");
    }

    public static TokenResult returnInvalidDeviceInfo() {
        return new TokenResult(ErrorCode.ERROR_CODE_INVALID_DEVICE_INFO, "");
    }

    public static TokenResult returnInvalidTime() {
        return new TokenResult(ErrorCode.ERROR_CODE_TIME_INVALID, "");
    }
}
