/*
 * Describes a client device as plain public string fields. The version-one TokenBC deserializes
 * JSON device info into this type, replaces UserName with a login lookup, and serializes it back.
 * The nested classes only hold constant strings for OS and app names.
 */
package com.cyrarex.api.tokenv1.model;

public class DeviceInfoEnt {
    public String DeviceID;
    public String OsName;
    public String OsVersion;
    public String AppName;
    public String AppVersion;
    /**
     * convertToken blanks this field and then fills it from a login lookup by device ID.
     */
    public String UserName;
    public String Provider;
    public String DeviceName;
    public String QualityPlay;
    public String QualityDownload;
    public String QualityCloud;
    public String Network;
    public String PhoneNumber;

    public class OS_NAME {
        public static final String IOS = "iOS";
        public static final String ANDROID = "ANDROID";
        public static final String WINDOWS_PHONE = "WINPHONE";
        public static final String WINDOWS = "WINDOWS";
        public static final String TV_OS = "TVOS";
    }

    public class APP_NAME {
        public static final String NCT_Mobile = "NCTMobile";
        public static final String NCT_Tablet = "NCTTablet";
        public static final String NCT_Video = "NCTVideo";
        public static final String NhacCuaTui_TV = "NhacCuaTuiTV";
        public static final String NCT_Lite = "NCTLite";
    }
}
