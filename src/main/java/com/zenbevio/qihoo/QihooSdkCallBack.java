/*
 * Callback QihooSdkInterface stores for account-change, login-view and quit results.
 */
package com.zenbevio.qihoo;

public interface QihooSdkCallBack {
    void DoQihooSdkChangeAccCallBack(String param);
    void DoQihooSdkLoginViewCallBack(String param);
    void DoQihooSdkLogQuitCallBack(boolean param);
}
