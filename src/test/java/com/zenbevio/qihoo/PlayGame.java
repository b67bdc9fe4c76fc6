/*
 * Runs the app's SDK flow against the Matrix stub. It builds SdkMainActivity, sends login and then
 * quit through QihooSdkInterface with a callback that prints each answer, and finally prints the
 * function_code of every request Matrix recorded.
 */
package com.zenbevio.qihoo;

import android.content.Intent;

import com.dalsalia.mahjongneimeng.qihoo.activity.SdkMainActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start, not part of the test run: launches SdkMainActivity and plays the Unity game
 * against it, signing in the account given as -Daccount=NAME.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGame {
    @Test
    public void play() {
        // Without -Daccount the property is null, and Matrix then answers login and switch account
        // with errno -1, the cancelled case.
        Matrix.account = System.getProperty("account");
        QihooSdkCallBack game = new QihooSdkCallBack() {
            public void DoQihooSdkChangeAccCallBack(String param) {
                System.out.println("game: account changed " + param);
            }

            public void DoQihooSdkLoginViewCallBack(String param) {
                System.out.println("game: logged in, token " + param);
            }

            public void DoQihooSdkLogQuitCallBack(boolean param) {
                System.out.println("game: quit " + param);
            }
        };
        // setup() takes the activity through create, start and resume, so it is live before the
        // login and quit requests below.
        Robolectric.buildActivity(SdkMainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        QihooSdkInterface sdk = QihooSdkInterface.getInstance();
        sdk.doSdkLogin(game);
        sdk.doSdkLogQuit(game);
        // Matrix.requests is static and nothing here clears it, so it lists every request since
        // the class was loaded.
        for (Intent request : Matrix.requests) {
            System.out.println("sdk request: function_code " + request.getIntExtra("function_code", 0));
        }
    }
}
