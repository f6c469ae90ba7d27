/*
 * Keeps token state in the memcached instance named by MEMCACHED_NAME under three key families.
 * "t-<uuid>" holds a serialized TokenResult. "u-<deviceid>" holds the device's login name.
 * "d-<deviceid>" holds the device's last access token. addTokenResult writes all three. get reads
 * the t- and u- entries together and puts the login name on the result. The other methods each
 * read or write one per-device entry. Every method logs exceptions and, like a missing client,
 * turns them into null, "" or false.
 */
package com.cyrarex.api.token.model;

import com.cyrarex.api.config.ConfigInfo;
import com.cyrarex.framework.common.LogUtil;
import com.cyrarex.framework.memcache.SpyMemcache;
import com.cyrarex.framework.util.JSONUtil;

import java.util.Map;

import org.apache.log4j.Logger;

public class TokenCA {
    
    private static final Logger logger = LogUtil.getLogger(TokenCA.class);
    /**
     * Key formats; for example uuid "abc" becomes "t-abc", and device "d1" becomes "u-d1" and
     * "d-d1".
     */
    private static final String _prefix = "t-%s";
    private static final String _prefixDeviceUserLogin = "u-%s";
    private static final String _prefixTokenByDevice = "d-%s";
    
    /**
     * Fetches both keys in a single getMulti call. Returns null when the client is missing, when
     * the map is null or empty, when deserialization gives null, or on an exception.
     */
    public static TokenResult get(String uuid, String deviceid) {
        TokenResult result = null;
        try {
                SpyMemcache client = SpyMemcache.getInstance(ConfigInfo.MEMCACHED_NAME);
                
		if(client == null)
                    return result;
                String _key = String.format(_prefix, uuid);
                String _keyUserLogin = String.format(_prefixDeviceUserLogin, deviceid);
                String[] arr={_key,_keyUserLogin};
                Map<String, Object> mapData = client.getMulti(arr);
                if( mapData == null || mapData.isEmpty())
                    return result;
                result = (TokenResult) JSONUtil.DeSerialize((String)mapData.get(_key), TokenResult.class);
                //GET userLogin
                if (result == null)         
                    return result;  
                // The login name from the u- entry replaces whatever login name the t- JSON held;
                // if the u- key is absent from the map, Map.get makes it null.
                result.userNameLogin = (String)mapData.get(_keyUserLogin);        
        } catch (Exception ex) {
                logger.error(LogUtil.stackTrace(ex));
                return null;
        }
        return result;
    }
    
        
    public static String getUsernameLoginByDeviceId(String deviceid) {
        try {
                String _keyUserLogin = String.format(_prefixDeviceUserLogin, deviceid);
                SpyMemcache client = SpyMemcache.getInstance(ConfigInfo.MEMCACHED_NAME);
                if(client == null)
                    return "";
                return (String)client.get(_keyUserLogin);                    
        } catch (Exception ex) {
                logger.error(LogUtil.stackTrace(ex));
                return "";
        }
    }
    
    /**
     * Writes "" instead of deleting, so later reads see an empty login name rather than a missing
     * one.
     */
    public static boolean removeUsernameLoginByDeviceId(String deviceid) {
        try {
                String _keyUserLogin = String.format(_prefixDeviceUserLogin, deviceid);
                SpyMemcache client = SpyMemcache.getInstance(ConfigInfo.MEMCACHED_NAME);
                if(client == null)
                    return false;
                return client.set(_keyUserLogin,"");                    
        } catch (Exception ex) {
                logger.error(LogUtil.stackTrace(ex));
                return false;
        }
    } 
    
   
    public static boolean addUsernameLoginByDeviceId(String deviceid,String username ) {
        try {
                String _keyUserLogin = String.format(_prefixDeviceUserLogin, deviceid);
                SpyMemcache client = SpyMemcache.getInstance(ConfigInfo.MEMCACHED_NAME);
                if(client == null)
                    return false;
                return client.set(_keyUserLogin,username);                    
        } catch (Exception ex) {
                logger.error(LogUtil.stackTrace(ex));
                return false;
        }
    }  
    
    //GET TOKEN
    public static String getTokenByDeviceId(String deviceid) {
        // Returns the last token written by addTokenResult for this device; TokenBC.getAccessToken
        // uses it to reuse a token.
        try {
                String _keyTokenByDevice = String.format(_prefixTokenByDevice, deviceid);
                SpyMemcache client = SpyMemcache.getInstance(ConfigInfo.MEMCACHED_NAME);
                if(client == null)
                    return "";
                return (String)client.get(_keyTokenByDevice);                    
        } catch (Exception ex) {
                logger.error(LogUtil.stackTrace(ex));
                return "";
        }
    }  
    
    /**
     * Returns false for a missing client or a null tokenResult. Otherwise it returns true only
     * when all three writes succeed. A write failure does not stop the later writes.
     */
    public static boolean addTokenResult(String uuid, TokenResult tokenResult,String deviceid) {
        boolean result = false;        
        try {
            SpyMemcache client = SpyMemcache.getInstance(ConfigInfo.MEMCACHED_NAME);
            if(client == null || tokenResult== null)
                return result;
            String _key = String.format(_prefix, uuid);
            // Serialized before the login name is normalized below, so the t- entry keeps a null
            // login name as null.
            String _value = JSONUtil.Serialize(tokenResult);  
            //FOR LOG
            if (tokenResult.deviceInfo.contains("1d3c876afeaff20905435fba2e722d8c"))
            {
                logger.warn("LOG_TOKEN_WRITE: [addTokenResult]1 " + _key + ":" + _value);
            }
            
            result = client.set(_key, _value);
            
            //Set memcaches    
                String _keyUserLogin = String.format(_prefixDeviceUserLogin, deviceid);
                
                //FOR LOG
                if (tokenResult.deviceInfo.contains("1d3c876afeaff20905435fba2e722d8c"))
                {
                    logger.warn("LOG_TOKEN_WRITE: [addTokenResult]2 "  + _keyUserLogin+ ":" + tokenResult.userNameLogin );
                }
                
                if (tokenResult.userNameLogin==null||tokenResult.userNameLogin.isEmpty())
                    tokenResult.userNameLogin = "";
                // &= is not short-circuit, so this write and the next one run even after an
                // earlier failure.
                result &= client.set(_keyUserLogin,tokenResult.userNameLogin);
                String _keyTokenByDevice = String.format(_prefixTokenByDevice, deviceid);                
                result &= client.set(_keyTokenByDevice,tokenResult.accessToken);
        } catch (Exception ex) {
            logger.error(LogUtil.stackTrace(ex));
        }
        return result;
    }

}
