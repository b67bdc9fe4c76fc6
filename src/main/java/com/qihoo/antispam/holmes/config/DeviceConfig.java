/*
 * Gathers device identifiers, app metadata and host-supplied settings into one process-wide
 * object, which is built once through getInstance. The constructor reads identifiers from
 * DeviceUtils and LDSdk and hashes them. It copies HolmesConfig fields and pushes any supplied
 * server URLs into ServerConfig's static fields, so it must run before code that reads those URLs.
 * It also reads and writes the "holmes" SharedPreferences file, so the instance id survives
 * restarts. Most of the remaining public fields are mutable runtime state whose defaults are set
 * here.
 */
package com.qihoo.antispam.holmes.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.qihoo.antispam.utils.AppUtils;
import com.qihoo.antispam.utils.DeviceUtils;
import com.qihoo.antispam.utils.HashUtils;
import com.qihoo360.ld.sdk.LDSdk;

import java.util.UUID;

public class DeviceConfig {

    /**
     * Singleton set by getInstance and never reset; nothing synchronizes its creation, so
     * concurrent first calls could each build an object.
     */
    private static DeviceConfig instance;
    public final Context context;
    public final String appId;
    public String appVersionCode = "";
    public final String channel;
    public final String deviceSignature;
    public String deviceModel = "";
    public String osVersion = "";
    public final String appKey;
    public final boolean debugMode;
    public final boolean testServerMode;
    public final String testServerUrl;
    public final String testElogUrl;
    public final String logServerUrl;
    public final String elogServerUrl;
    public final String cloudServerUrl;
    /**
     * Hash of all three identifiers together, unlike hashedDeviceId, which hashes only the LDSdk
     * id.
     */
    public final String fingerprint;
    public String hashedDeviceId;
    public final String instanceId;
    public final String sdkId;
    /**
     * Stays null unless the stored preference holds a positive number.
     */
    public Integer savedId;
    public final String userTag;
    public String organization = "";
    public String productId = "";
    public String extra = "";
    public final boolean waitCloudConfig;
    /**
     * Declared volatile so that a write made on one thread is visible to readers on others without
     * locking.
     */
    public volatile boolean offlineMode;
    public int mode = 1;
    public long lastTime = 0;
    public long lastUploadTime = 0;
    public volatile boolean localEnabled = true;
    public volatile Integer logLevel = 3;
    public long lastConfigTime = 0;
    public boolean sdkEnabled;
    public int sdkLevel;
    public int errorCount = 0;
    public int retryTimes = 0;
    public long timeout = 5000;
    public boolean localConfig;

    /**
     * Any exception thrown here, including NameNotFoundException, is swallowed by getInstance,
     * which then returns null.
     */
    public DeviceConfig(Context context, HolmesConfig config, SdkInfo sdkInfo) throws PackageManager.NameNotFoundException {
        this.context = context;
        hashedDeviceId = "";
        String deviceId = DeviceUtils.getDeviceId(context);
        String androidId = LDSdk.getDeviceId();
        String secondaryId = DeviceUtils.getSecondaryId(context);
        // Each id is turned from null into an empty string because string concatenation of a null
        // appends "null". For example, a null deviceId would otherwise put "null" into the
        // fingerprint input.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "";
        }
        if (TextUtils.isEmpty(androidId)) {
            androidId = "";
        }
        if (TextUtils.isEmpty(secondaryId)) {
            secondaryId = "";
        }
        hashedDeviceId = HashUtils.hash(androidId);
        // The ids are concatenated in a fixed order; changing the order changes every fingerprint
        // produced.
        fingerprint = HashUtils.hash(androidId + deviceId + secondaryId);
        deviceSignature = AppUtils.getSignature(context);
        appId = AppUtils.getAppId(context);
        appVersionCode = config.mAppVersionCode;
        AppUtils.setAppVersion(context, this.appVersionCode);
        debugMode = config.mDebugMode;
        appKey = config.mAppkey;
        channel = config.mChannel;
        waitCloudConfig = config.mWaitCloudConfig;
        offlineMode = config.mOfflineMode;
        sdkId = sdkInfo.sdkId;
        // The cleanup writes back into the caller's HolmesConfig, so the caller sees empty strings
        // where it passed null.
        if (TextUtils.isEmpty(config.mGorganization)) {
            config.mGorganization = "";
        }
        if (TextUtils.isEmpty(config.mProductId)) {
            config.mProductId = "";
        }
        organization = config.mGorganization;
        productId = config.mProductId;
        deviceModel = DeviceUtils.getDeviceModel();
        osVersion = DeviceUtils.getOsVersion();
        localConfig = config.mLocalConfig;
        localConfig = true;
        testServerMode = config.mTestServerMode;
        testServerUrl = config.mTestServerUrl;
        testElogUrl = config.mTestServerUrl_elog;
        cloudServerUrl = config.mcloudserverUrl;
        logServerUrl = config.mlogserverUrl;
        elogServerUrl = config.melog_Server_url;
        // The ServerConfig defaults are overridden only when both the cloud and the log URL are
        // non-empty; one of them alone is ignored. Both log URL variants receive the same value.
        if (!TextUtils.isEmpty(cloudServerUrl) && !TextUtils.isEmpty(logServerUrl)) {
            ServerConfig.cloudServerUrl = cloudServerUrl;
            ServerConfig.plogUrl = logServerUrl;
            ServerConfig.plogHttpUrl = logServerUrl;
        }
        // The elog URL is overridden independently of the pair above.
        if (!TextUtils.isEmpty(elogServerUrl)) {
            ServerConfig.elogUrl = elogServerUrl;
        }
        SharedPreferences sp = context.getSharedPreferences("holmes", Context.MODE_PRIVATE);
        // The default of -1 marks a missing entry; zero and negative stored values also leave
        // savedId null.
        int i = sp.getInt("", -1);
        if (i > 0) {
            savedId = i;
        }

        String instanceId = sp.getString("instanceId", null);
        // A random UUID is created only when none is stored, and apply() persists it
        // asynchronously, so later constructions reuse the same id.
        if (TextUtils.isEmpty(instanceId)) {
            instanceId = UUID.randomUUID().toString();
            sp.edit().putString("instanceId", instanceId).apply();
        }
        this.instanceId = instanceId;

        // The tag is the SDK name, followed by a dash and the stored tag when one exists. For
        // example, the name "sdk" and the stored tag "beta" give "sdk-beta"; with no stored tag
        // the result is just "sdk".
        String userTag = sp.getString("", null);
        StringBuilder tag = new StringBuilder();
        tag.append(sdkInfo.sdkName);
        if (!TextUtils.isEmpty(userTag)) {
            tag.append("-").append(userTag);
        }
        this.userTag = tag.toString();
    }

    /**
     * Returns null without touching the singleton if any argument is null. Once an instance
     * exists, later arguments are ignored. If construction fails, the result is null and the next
     * call tries again.
     */
    public static DeviceConfig getInstance(Context context, HolmesConfig config, SdkInfo sdkInfo) {
        if (context == null || config == null || sdkInfo == null) {
            return null;
        }
        if (instance == null) {
            try {
                instance = new DeviceConfig(context, config, sdkInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }
}
