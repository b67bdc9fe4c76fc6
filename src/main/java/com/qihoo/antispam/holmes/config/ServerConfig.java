/*
 * Holds the SDK's version strings, endpoint URLs and upload and config settings as mutable static
 * fields shared across the process. The static initializer fills in the version and the default
 * endpoints. DeviceConfig's constructor may later overwrite cloudServerUrl, plogUrl, plogHttpUrl
 * and elogUrl.
 */
package com.qihoo.antispam.holmes.config;

public class ServerConfig {
    public static String sdkVersion = "";
    public static String sdkVersionCode = "";
    public static String deviceId = "";
    public static int status = 0;
    public static String cloudServerUrl = "";
    public static String deviceConfigUrl = "";
    /**
     * 3600000 equals 60 × 60 × 1000; uploadInterval below uses the same value.
     */
    public static int configInterval = 3600000;
    public static String plogUrl = "";
    public static String elogUrl = "";
    public static String plogBackupUrl = "";
    public static String plogHttpUrl = "";
    public static String deviceInfoUrl = "";
    public static String exceptionUrl = "";
    public static boolean enabled = false;
    public static int uploadInterval = 3600000;
    public static int pendingCount = 0;
    public static boolean uploadEnabled = false;

    static {
        sdkVersion = "1.3.4.0";
        sdkVersionCode = "1340";
        deviceConfigUrl = "http://device.example/su/deviceconf";
        plogUrl = "https://stats.example/pstat/plog.php";
        elogUrl = "https://stats.example/pstat/elog.php";
        // The backup log URL is set to the same address as the primary one, and plogHttpUrl
        // differs only in using plain http.
        plogBackupUrl = "https://stats.example/pstat/plog.php";
        plogHttpUrl = "http://stats.example/pstat/plog.php";
        deviceInfoUrl = "https://device.example/su/deviceinfo";
        exceptionUrl = "https://device.example/pstat/exception";
    }

}
