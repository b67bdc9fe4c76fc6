/*
 * Stand-in for the Unity engine's player activity. It renders no game: as the game's screen it
 * shows the layout with the pay inputs that SdkMainActivity reads.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

import com.zenbevio.qihoo.R;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unity's real activity shows its own player view here, while this stub shows the
        // pay_input layout instead.
        setContentView(R.layout.pay_input);
    }
}
