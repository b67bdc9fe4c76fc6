/*
 * Routes reads and writes of the user's nickname, username, cookies, qid and access token to the
 * plugin held by PluginHolder when one is set, and to LocalUserStore otherwise. Every method
 * checks the holder's plugin field on each call, so a plugin set later takes over with no extra
 * setup. The logout broadcast is sent only while a plugin is present.
 */
package com.qihoo.gamecenter.sdk.common.plugin;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.util.LogUtil;

public class ApkPluginUser {
	public static String getNickname() {
		if (com.qihoo.gamecenter.sdk.plugin.PluginHolder.getInstance().plugin != null) {
			return com.qihoo.gamecenter.sdk.plugin.PluginHolder.getInstance().plugin.getNickname();
		}
		return LocalUserStore.getNickname();
	}
	
	/**
	 * Mirrors getNickname: with no plugin the value goes to LocalUserStore, otherwise to the
	 * plugin, so reads and writes pick the same target at any moment.
	 */
	public static void saveNickname2(String nickName) {
		LogUtil.print("lena", "ApkPluginUser saveNickname() nickName=" + nickName);
		if (com.qihoo.gamecenter.sdk.plugin.PluginHolder.getInstance().plugin == null) {
			LocalUserStore.saveNickname(nickName);
		} else {
			com.qihoo.gamecenter.sdk.plugin.PluginHolder.getInstance().plugin.saveNickname(nickName);
		}
	}

	public static void saveUsername2(String user) {
		LogUtil.print("lena", "ApkPluginUser saveUsername() username=" + user);
		if (com.qihoo.gamecenter.sdk.plugin.PluginHolder.getInstance().plugin == null) {
			LocalUserStore.saveUsername(user);
		} else {
			com.qihoo.gamecenter.sdk.plugin.PluginHolder.getInstance().plugin.saveUsername(user);
		}
	}
	
	public static void saveCookies2(String c[]) {
		LogUtil.print("tomas", "ApkPluginUser saveCookies() " + com.qihoo.gamecenter.sdk.plugin.PluginHolder.getInstance().plugin);
		if (com.qihoo.gamecenter.sdk.plugin.PluginHolder.getInstance().plugin == null) {
			LocalUserStore.saveCookies(c);
		} else {			
			com.qihoo.gamecenter.sdk.plugin.PluginHolder.getInstance().plugin.saveCookies(c);
		}
	}
	
	/**
	 * Whichever source getCookie picks, its single string is split by LocalUserStore.parseCookies.
	 */
	public static String[] getCookies() {
		return LocalUserStore.parseCookies(getCookie());
	}

	public static String getCookie() {
		if (com.qihoo.gamecenter.sdk.plugin.PluginHolder.getInstance().plugin != null) {
			return com.qihoo.gamecenter.sdk.plugin.PluginHolder.getInstance().plugin.getCookie();
		}

		return LocalUserStore.getCookie();
	}

	public static String getQid() {
		if (com.qihoo.gamecenter.sdk.plugin.PluginHolder.getInstance().plugin != null) {
			return com.qihoo.gamecenter.sdk.plugin.PluginHolder.getInstance().plugin.getQid();
		}
		
		return LocalUserStore.getQid();
	}

	public static String getAccessToken() {
		if (com.qihoo.gamecenter.sdk.plugin.PluginHolder.getInstance().plugin != null) {
			return com.qihoo.gamecenter.sdk.plugin.PluginHolder.getInstance().plugin.getAccessToken();
		}
		
		return LocalUserStore.getAccessToken();
	}

	/**
	 * Does nothing for a null context or when no plugin is set; otherwise broadcasts the login-off
	 * action with login_off_from set to 1.
	 */
	public static void sendLogoutBroadcast(Context ctx){
		if (ctx == null) return;		
		if(com.qihoo.gamecenter.sdk.plugin.PluginHolder.getInstance().plugin != null){
			Intent i = new Intent("360sdk_plugin_action_login_off_tag");
			i.putExtra("login_off_from", 1);
			ctx.sendBroadcast(i);		
			LogUtil.print("logout_from_apk", "开始发送退出登录广播");
		}
	}
}
