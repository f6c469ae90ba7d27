/*
 * Builds and parses the access-token strings used by TokenBC and TokenBCA. encodeToken serializes
 * a TokenEnt to JSON, then Base64-encodes it, then swaps the characters / + = for _ . - so that
 * none of those three appear in the result. decodeToken undoes the swap and the Base64 step to
 * recover the uuid, device id and expiry. The cache layers key their entries on that uuid.
 * getValueFromDeviceInfo reads one string member from a device-info JSON object.
 */
package com.cyrarex.api.token.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cyrarex.framework.common.LogUtil;
import com.cyrarex.framework.util.JSONUtil;
import com.cyrarex.framework.util.StringUtils;

import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public class APITokenUtils {
    
    private static final Logger logger = LogUtil.getLogger(APITokenUtils.class);
    
    public enum EBase64Escape {
	Replace,
	Revert
    }

    public static class TokenEnt {
	public String uuid;
	public String deviceId;
	public long expiresTime;
	public String token;
    }
    
    public static TokenEnt encodeToken(String deviceId, long expiresIn) {	
	TokenEnt token = new TokenEnt();
	token.uuid = generateUuid();
	token.deviceId = deviceId;	
	token.expiresTime = expiresIn;
	String jsonToken = JSONUtil.Serialize(token);
	byte[] byteToken = Base64.encodeBase64(jsonToken.getBytes());
	String base64token = new String(byteToken);	
	// The token field is set only after serialization, so the encoded JSON does not carry the
	// token string itself.
	token.token = base64Escape(base64token, EBase64Escape.Replace);	
	return token;	       	
    }
    
    public static TokenEnt decodeToken(String token) {	
	// Strings of 32 characters or fewer are rejected early, because a real token's JSON already
	// holds a 32-character uuid before Base64 makes it longer.
	if (StringUtils.isEmpty(token) || token.length() <= 32) {
	    return null;
	}
	try {
	    String base64Token = base64Escape(token, EBase64Escape.Revert);
	    byte[] byteToken = Base64.decodeBase64(base64Token);
	    String jsonToken = new String(byteToken);	
	    TokenEnt output = (TokenEnt)JSONUtil.DeSerialize(jsonToken, TokenEnt.class);		
            // The token string is not inside the encoded JSON, so the input is put back onto the
            // decoded object.
            output.token = token;
	    return output;
	} catch (Exception ex) {
	    logger.error(String.format("decode token fail: %s, token: %s", token, LogUtil.stackTrace(ex)));
	}
	return null;
    }
    
    /**
     * Reverting works because standard Base64 output never contains _ . or -; for example "ab+/="
     * becomes "ab._-" and maps back to "ab+/=".
     */
    private static String base64Escape(String text, EBase64Escape escape) {
	if (escape == EBase64Escape.Replace) {
           text = text.replace("/", "_");
           text = text.replace("+", ".");
           text = text.replace("=", "-");
        } else if (escape == EBase64Escape.Revert) {
           text = text.replace("_", "/");
           text = text.replace(".", "+");
           text = text.replace("-", "=");
        }
	return text;
    }
    
    public static String generateUuid() {
	// A random UUID with its dashes removed, giving 32 hex characters.
	return UUID.randomUUID().toString().replaceAll("-", ""); 
    }
    
    public static boolean IsNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }
    
    /**
     * Returns "" when either argument is empty, when the member is absent, or when parsing or
     * reading fails; failures are logged. Input that parses as JSON but is not an object makes
     * getAsJsonObject throw, which also ends in "".
     */
    public static String getValueFromDeviceInfo(String deviceInfo,String value) 
    {
        String result = "";
        try
        {
            if (APITokenUtils.IsNullOrEmpty(deviceInfo)||APITokenUtils.IsNullOrEmpty(value))
                 return result;
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObj = jsonParser.parse(deviceInfo).getAsJsonObject();
            if (jsonObj!=null && jsonObj.isJsonObject())
            {
                JsonElement jEls = jsonObj.get(value);
                result = (jEls != null)? jEls.getAsString(): "";
            }
        }
        catch (Exception ex)
        {
             logger.error(LogUtil.stackTrace(ex));
        }
        return result;
    }
   
}
