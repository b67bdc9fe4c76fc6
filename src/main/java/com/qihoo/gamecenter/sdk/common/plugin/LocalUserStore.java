/*
 * Keeps the account in static fields shared by the whole process, so values last until they are
 * overwritten or the process ends. Cookies are stored joined by "; " and split on the same
 * separator whenever one value is looked up.
 */
package com.qihoo.gamecenter.sdk.common.plugin;

import android.text.TextUtils;

/**
 * The account kept in memory while no plugin is held. Cookies are "name=value" strings; the qid
 * and the access token are the values of the cookies named "qid" and "access_token".
 */
public class LocalUserStore {
    private static final String SEPARATOR = "; ";
    private static String nickname;
    private static String username;
    private static String cookie;

    public static String getNickname() {
        return nickname;
    }

    public static void saveNickname(String nickName) {
        nickname = nickName;
    }

    public static void saveUsername(String user) {
        username = user;
    }

    public static void saveCookies(String[] cookies) {
        // A null array clears the stored cookie. An empty array stores "", which parseCookies
        // reads back as no cookies.
        cookie = cookies == null ? null : TextUtils.join(SEPARATOR, cookies);
    }

    public static String getCookie() {
        return cookie;
    }

    public static String[] parseCookies(String c) {
        // For example, "qid=42; access_token=ab" splits into "qid=42" and "access_token=ab".
        return TextUtils.isEmpty(c) ? new String[0] : c.split(SEPARATOR);
    }

    public static String getQid() {
        return cookieValue("qid");
    }

    public static String getAccessToken() {
        return cookieValue("access_token");
    }

    private static String cookieValue(String name) {
        for (String c : parseCookies(cookie)) {
            // The "=" in the prefix stops partial matches, so a cookie named qidx never answers
            // for qid. When a name repeats, the first match wins, and the value keeps any later
            // "=" signs.
            if (c.startsWith(name + "=")) {
                return c.substring(name.length() + 1);
            }
        }
        return null;
    }
}
