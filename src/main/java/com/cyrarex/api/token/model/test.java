/*
 * Holds a private lookup of the UserName member of a device-info JSON string, and a main method
 * that exits at once with status 0 without calling that lookup.
 */
package com.cyrarex.api.token.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cyrarex.framework.util.StringUtils;

public class test {

    /**
     * Returns "" for empty input, for a missing member, or when parsing fails, and prints the
     * exception to standard output rather than to the logger.
     */
    private static String getuserNameFromDeviceInfo(String deviceInfo) 
    {
        String result = "";
        try
        {
            if (StringUtils.isEmpty(deviceInfo))
                 return result;
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObj = jsonParser.parse(deviceInfo).getAsJsonObject();
            if (jsonObj!=null && jsonObj.isJsonObject())
            {
                JsonElement jEls = jsonObj.get("UserName");
                result = (jEls != null)? jEls.getAsString(): "";
            }
        }
        catch (Exception e)
        {
            System.out.println(e.toString());
        }
        return result;
    }
    public static void main(String[] args) {
        System.exit(0);
    }

}
