/*
 * Calls getRefeshToken once for device ID 111 with a current timestamp signed the way TokenBC
 * expects, then prints the result as JSON. The call writes to the Redis token store.
 */
package com.cyrarex.api.tokenv2.model;

import com.cyrarex.api.config.ConfigInfo;
import com.cyrarex.framework.util.DateTimeUtils;
import com.cyrarex.framework.util.JSONUtil;
import com.cyrarex.framework.util.StringUtils;

class test {
    public static void main(String[] args) throws Exception{
        long time = DateTimeUtils.getMilisecondsNow();
        String md5 = StringUtils.doMD5(ConfigInfo.SECRECT_KEY+time+"111");
        TokenResult refeshToken = TokenBC.getRefeshToken("deviceInfo",time,"111",md5);
        System.out.println(JSONUtil.Serialize(refeshToken));
    }
}
