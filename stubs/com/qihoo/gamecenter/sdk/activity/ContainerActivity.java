/*
 * Stand-in for the game center SDK's screen host. Matrix answers each request itself, so this
 * activity only has to exist as the target of the app's intents.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
