/*
 * Carries the outcome of token calls and is also the payload that TokenCA and TokenBCA serialize
 * to JSON and store. errorCode takes one of the ErrorCode constants. tokenExpireAt is in epoch
 * milliseconds. The token classes above fill, cache and return the public fields of this class.
 */
package com.cyrarex.api.token.model;

public class TokenResult {
    //Errorcode
    public class ErrorCode {
        public final static int ERROR_CODE_SUCCESS = 0;
        public final static int ERROR_CODE_INVALID_SECRET_KEY = 1;
        public final static int ERROR_CODE_INSERT_TOKEN_FAILE = 2;
        public final static int ERROR_CODE_INVALID_TOKEN = 3;
        public final static int ERROR_CODE_TOKEN_EXPIRED = 4;
        public final static int ERROR_CODE_TIME_INVALID = 5;
        public final static int ERROR_CODE_INVALID_DEVICE_INFO = 6;
    }

    public int errorCode;
    public String accessToken;
    public long tokenExpireAt = 0;
    public String deviceInfo;
    public String userNameLogin;


    /**
     * accessToken and userNameLogin start as "" and tokenExpireAt as 0, so a freshly built error
     * result has no null token or login name.
     */
    public TokenResult(int errorCode, String deviceInfo) {
        this.accessToken = "";
        this.errorCode = errorCode;
        this.deviceInfo = deviceInfo;
        this.userNameLogin= "";
    }

    /**
     * Each factory returns an error result with empty deviceInfo, matching what TokenBC builds
     * inline for an invalid token.
     */
    public static TokenResult returnInvalidToken() {
        return new TokenResult(ErrorCode.ERROR_CODE_INVALID_TOKEN, "");
    }

    public static TokenResult returnInvalidSecretKey() {
        return new TokenResult(ErrorCode.ERROR_CODE_INVALID_SECRET_KEY, "");
    }

    public static TokenResult returnInvalidDeviceInfo() {
        return new TokenResult(ErrorCode.ERROR_CODE_INVALID_DEVICE_INFO, "");
    }
}
