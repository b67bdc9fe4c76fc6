/*
 * Two public strings naming an SDK; both stay null until assigned.
 */
package com.qihoo.antispam.holmes.config;

public class SdkInfo {
    public String sdkId;
    public String sdkName;
}
