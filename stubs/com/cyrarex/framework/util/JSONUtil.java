// Stand-in for the maker's framework com.cyrarex.framework, which can't be had: hands on to Gson.
package com.cyrarex.framework.util;

import com.google.gson.Gson;

public class JSONUtil {

    private static final Gson gson = new Gson();

    public static String Serialize(Object value) {
        return gson.toJson(value);
    }

    // null in, null out
    public static Object DeSerialize(String json, Class<?> cls) {
        return gson.fromJson(json, cls);
    }
}
