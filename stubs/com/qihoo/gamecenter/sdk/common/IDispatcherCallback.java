/*
 * Stand-in for the game center SDK's result callback: gets the JSON result of one request.
 */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
    void onFinished(String data);
}
