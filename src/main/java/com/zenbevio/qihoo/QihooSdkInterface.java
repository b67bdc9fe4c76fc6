/*
 * Keeps one lazily created instance that passes login and quit calls on to a SdkMainActivity.
 * initMainActivity attaches the activity. The public flag _isFinshedInit, false by default, must
 * be true before doSdkLogin or doSdkLogQuit forward anything; until then they only record a
 * callback. All operations share one stored callback.
 */
package com.zenbevio.qihoo;

import android.content.Context;
import android.util.Log;

import com.dalsalia.mahjongneimeng.qihoo.activity.SdkMainActivity;

public final class QihooSdkInterface {
    private static QihooSdkInterface _instance;
    private Context _mainContext;
    private SdkMainActivity _mainActivity;
    public boolean _isFinshedInit = false;
    public QihooSdkCallBack _qiHooSdkCallback;
    private static String TAG = "QihooSdkInterface";

    public static QihooSdkInterface getInstance()
    {
        if (null == _instance){
            _instance = new QihooSdkInterface();
        }
        return _instance;
    }

    public void initMainActivity(Context context, SdkMainActivity sdkmainActivity) {
        // The context is cast to SdkMainActivity, so any other Context type throws
        // ClassCastException.
        _instance._mainContext =  (SdkMainActivity)context;
        _instance._mainActivity = sdkmainActivity;
    }

    public void doSdkLogin(QihooSdkCallBack callBack) {
        Log.d(TAG, "doSdkLogin: -->>");
        // Only the first non-null callback is kept; later ones are dropped until
        // setChangeAccountCallBack(null) empties the slot.
        if(callBack != null && _qiHooSdkCallback == null)
        _qiHooSdkCallback = callBack;

        try
        {
            if(_instance._isFinshedInit)
            {
                // Any exception here, including one from a null _mainActivity when
                // initMainActivity was never called, is logged and swallowed.
                _instance._mainActivity.doSdkLogin(true);
            }
        }
        catch (Exception ex)
        {
            Log.d(TAG, "java doSdkLogin function is error!!!");
        }
    }

    public void setChangeAccountCallBack(QihooSdkCallBack callBack) {
       Log.d(TAG, "setChangeAccountCallBack: -->>");

        // Passing null clears the stored callback; a non-null one is stored while none is.
        if(callBack == null || _qiHooSdkCallback == null)
            _qiHooSdkCallback = callBack;
    }

    public void doSdkLogQuit(QihooSdkCallBack callBack) {
            Log.d(TAG, "doSdkLogQuit: -->>");
            if(callBack != null && _qiHooSdkCallback == null)
            _qiHooSdkCallback = callBack;
            try
            {
                if(_instance._isFinshedInit)
                {
                    // Same gating, callback rule and error handling as doSdkLogin.
                    _instance._mainActivity.doSdkQuit(true);
                }
            }
            catch (Exception ex)
            {
                Log.d(TAG, "java doSdkLogQuit function is error!!!");
            }
    }

    public boolean isSupport360() {
       return true;
    }
}
