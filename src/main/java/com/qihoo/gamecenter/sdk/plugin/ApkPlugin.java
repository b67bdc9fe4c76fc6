/*
 * Declares the same account operations that LocalUserStore offers as static methods, so the same
 * account data can come from either source.
 */
package com.qihoo.gamecenter.sdk.plugin;

/**
 * The account store of the loaded APK plugin.
 */
public interface ApkPlugin {
    String getNickname();

    void saveNickname(String nickname);

    void saveUsername(String username);

    void saveCookies(String[] cookies);

    String getCookie();

    String getQid();

    String getAccessToken();
}
