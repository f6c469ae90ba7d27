/*
 * Result returned by the token methods: an integer code from ErrorCode, the two tokens, device
 * info text and the access token lifetime. The public constructor starts in the invalid-token
 * state for callers that fill fields in later, while the static factories build ready-made failure
 * results with empty tokens and zero duration.
 */
package com.cyrarex.api.tokenv3.model;

public class TokenResult {

    /**
     * Codes 0 to 7; being compile-time constants they are reachable as TokenResult.ErrorCode.X
     * without an instance of this inner class.
     */
    public class ErrorCode {
        public static final int ERROR_CODE_SUCCESS = 0;
        public static final int ERROR_CODE_INVALID_SECRET_KEY = 1;
        public static final int ERROR_CODE_INSERT_TOKEN_FAIL = 2;
        public static final int ERROR_CODE_INVALID_TOKEN = 3;
        public static final int ERROR_CODE_TOKEN_EXPIRED = 4;
        public static final int ERROR_CODE_TIME_INVALID = 5;
        public static final int ERROR_CODE_REFESH_TOKEN_INVALID = 6;
        public static final int ERROR_CODE_INVALID_DEVICE_INFO = 7;
    }

    public int errorCode;
    public String refeshToken = "";
    public String accessToken = "";
    public String deviceInfo;
    public long durationAccessToken;

    public TokenResult() {
        this.errorCode = ErrorCode.ERROR_CODE_INVALID_TOKEN;
        this.deviceInfo = "";
        this.durationAccessToken = 0;
    }

    private TokenResult(int errorCode, String deviceInfo, long durationAccessToken) {
        this.errorCode = errorCode;
        this.deviceInfo = deviceInfo;
        this.durationAccessToken = durationAccessToken;
    }


    public static TokenResult returnInvalidToken() {
        return new TokenResult(ErrorCode.ERROR_CODE_INVALID_TOKEN, "", 0);
    }

    public static TokenResult returnInvalidSecretKey() {
        return new TokenResult(ErrorCode.ERROR_CODE_INVALID_SECRET_KEY, "", 0);
    }

    public static TokenResult returnInvalidDeviceInfo() {
        return new TokenResult(ErrorCode.ERROR_CODE_INVALID_DEVICE_INFO, "", 0);
    }

    public static TokenResult returnInvalidTime() {
        return new TokenResult(ErrorCode.ERROR_CODE_TIME_INVALID, "", 0);
    }

}
