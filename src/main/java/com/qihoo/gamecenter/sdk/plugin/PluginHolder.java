/*
 * Creates its single instance at class load. plugin is a public field that any caller may set or
 * clear directly.
 */
package com.qihoo.gamecenter.sdk.plugin;

/**
 * Holds the account plugin that the loading program hands in; null while there is none.
 */
public class PluginHolder {
    private static final PluginHolder instance = new PluginHolder();
    public ApkPlugin plugin;

    public static PluginHolder getInstance() {
        return instance;
    }
}
