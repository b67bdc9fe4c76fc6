/*
 * Stand-in for the game center SDK's login and pay service. It shows no screens and reaches no
 * server: each request is logged and answered at once, as its screen would answer when the user
 * leaves it. Login and switch account sign in `account` (or answer "cancelled" while it is null),
 * the quit screen answers `quitChoice`, and pay answers unpaid unless a test sets `payResult`.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Matrix {
    private static final String TAG = "Matrix";
    /** Every request the app sent, in order. */
    public static final List<Intent> requests = new ArrayList<>();
    /** The account that signs in; null cancels login and switch account. */
    public static String account;
    /** The quit screen's choice: 0 closes it. */
    public static int quitChoice = 0;
    public static String payResult = "{\"error_code\":-1,\"error_msg\":\"unpaid\"}";

    private static Activity activity;
    private static CPCallBackMgr.MatrixCallBack callBack;

    public static void setActivity(Activity a, CPCallBackMgr.MatrixCallBack cb, boolean flag) {
        activity = a;
        callBack = cb;
        cb.execute(a, 0x82C, "");
    }

    /** What the float window does: 0x101 hands on its login, 0x102 asks to switch account. */
    public static void floatWindow(int functionCode) {
        callBack.execute(activity, functionCode, loginResult());
    }

    public static void execute(Context context, Intent intent, IDispatcherCallback cb) {
        invokeActivity(context, intent, cb);
    }

    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback cb) {
        int functionCode = intent.getIntExtra("function_code", 0);
        Log.d(TAG, "request " + functionCode + " " + intent.getExtras());
        requests.add(intent);
        if (cb == null) {
            return;
        }
        switch (functionCode) {
            case 257:
            case 258:
                cb.onFinished(loginResult());
                break;
            case 2050:
                cb.onFinished("{\"which\":" + quitChoice + "}");
                break;
            case 1025:
            case 1035:
            case 1036:
                cb.onFinished(payResult);
                break;
            default:
                cb.onFinished("{\"errno\":0}");
        }
    }

    private static String loginResult() {
        if (account == null) {
            return "{\"errno\":-1}";
        }
        String token = account + "." + UUID.randomUUID();
        return "{\"errno\":0,\"data\":{\"access_token\":" + JSONObject.quote(token) + "}}";
    }

    public static boolean isOnline() {
        return true;
    }

    public static void openFloatWindow(Activity a) {
    }

    public static void onResume(Activity a) {
    }

    public static void onStart(Activity a) {
    }

    public static void onRestart(Activity a) {
    }

    public static void onPause(Activity a) {
    }

    public static void onStop(Activity a) {
    }

    public static void onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
    }

    public static void onNewIntent(Activity a, Intent intent) {
    }

    public static void destroy(Activity a) {
        activity = null;
        callBack = null;
    }
}
