/*
 * Stand-in for the game center SDK's callback manager: only the callback type the app hands to
 * Matrix.setActivity.
 */
package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

public class CPCallBackMgr {
    public interface MatrixCallBack {
        void execute(Context context, int functionCode, String data);
    }
}
