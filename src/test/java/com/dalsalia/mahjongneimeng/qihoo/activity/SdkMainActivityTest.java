/*
 * Drives SdkMainActivity under Robolectric against Matrix, whose static request list records each
 * intent sent and whose static fields the tests set to choose its answers. Every test first resets
 * the QihooSdkInterface singleton, Matrix and the activity's static flags, because they are
 * process-wide and would otherwise carry over between tests. Game-side callbacks append strings to
 * a list for the assertions, and exit calls are caught by a security manager so the JVM keeps
 * running.
 */
package com.dalsalia.mahjongneimeng.qihoo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dalsalia.mahjongneimeng.qihoo.utils.QihooUserInfo;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.zenbevio.qihoo.QihooSdkCallBack;
import com.zenbevio.qihoo.QihooSdkInterface;
import com.zenbevio.qihoo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkMainActivityTest {
    /**
     * Records, in order, every callback the game receives.
     */
    private final List<String> game = new ArrayList<>();
    private final QihooSdkCallBack callBack = new QihooSdkCallBack() {
        public void DoQihooSdkChangeAccCallBack(String param) {
            game.add("change " + param);
        }

        public void DoQihooSdkLoginViewCallBack(String param) {
            game.add("login " + param);
        }

        public void DoQihooSdkLogQuitCallBack(boolean param) {
            game.add("quit " + param);
        }
    };
    /**
     * A process-wide singleton, which is why reset clears its fields before each test.
     */
    private final QihooSdkInterface sdk = QihooSdkInterface.getInstance();
    private final List<Integer> exits = new ArrayList<>();

    @Before
    public void reset() {
        // Cleared so each test sees initialization happen again.
        sdk._isFinshedInit = false;
        sdk._qiHooSdkCallback = null;
        Matrix.requests.clear();
        Matrix.account = null;
        Matrix.quitChoice = 0;
        // Restores the default pay answer, which the pay test changes.
        Matrix.payResult = "{\"error_code\":-1}";
        // Both flags go back to true because the pay test turns them off.
        SdkMainActivity.isAccessTokenValid = true;
        SdkMainActivity.isQTValid = true;
    }

    @After
    public void allowExit() {
        // Removing the manager restores normal exit handling. It runs after every test, including
        // tests that never installed one.
        System.setSecurityManager(null);
    }

    private SdkMainActivity start(Intent intent) {
        // setup runs the full start-up sequence through resume, so onCreate's work is done on
        // return.
        return Robolectric.buildActivity(SdkMainActivity.class, intent).setup().get();
    }

    private int lastCode() {
        // Reads function_code from the latest request, or 0 if it is absent. Throws when the list
        // is empty, so call it only after a request.
        return Matrix.requests.get(Matrix.requests.size() - 1).getIntExtra("function_code", 0);
    }

    /** Lets a test see System.exit without the JVM ending. */
    private void catchExit() {
        // checkPermission is left empty so every other permission is granted, including replacing
        // this manager in allowExit.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                exits.add(status);
                // Throwing stops System.exit from ending the test JVM; the status is kept for
                // assertions.
                throw new SecurityException("exit " + status);
            }
        });
    }

    /** Hands a result to one of the activity's private SDK callbacks. */
    private void answer(SdkMainActivity activity, String callback, String data) throws Exception {
        // The callbacks are private fields of the activity, so reflection reaches them by name.
        Field field = SdkMainActivity.class.getDeclaredField(callback);
        field.setAccessible(true);
        ((IDispatcherCallback) field.get(activity)).onFinished(data);
    }

    @Test
    public void startInitsAndLogsInUnlessTold() {
        Matrix.account = "alice";
        sdk.doSdkLogin(callBack);
        assertTrue("nothing before init", Matrix.requests.isEmpty() && game.isEmpty());
        // Starting with no extras marks init done and sends login code 257, whose result reaches
        // the callback passed before init.
        start(new Intent());
        assertTrue(sdk._isFinshedInit);
        assertEquals(257, lastCode());
        assertEquals(1, game.size());
        // The forwarded string begins with the account and a dot; the rest is not checked.
        assertTrue(game.get(0).startsWith("login alice."));

        Matrix.requests.clear();
        sdk._isFinshedInit = false;
        // With sdk_right_login false, init still completes but no request is sent.
        start(new Intent().putExtra("sdk_right_login", false));
        assertTrue(sdk._isFinshedInit);
        assertTrue(Matrix.requests.isEmpty());
    }

    @Test
    public void gameLoginForwardsTokenButNotCancel() throws Exception {
        SdkMainActivity activity = start(new Intent().putExtra("sdk_right_login", false));
        sdk.doSdkLogin(callBack);
        assertEquals(257, lastCode());
        // With Matrix.account still null the login result is a cancel, and nothing reaches the
        // game.
        assertTrue("cancel forwards nothing", game.isEmpty());
        Matrix.account = "bob";
        sdk.doSdkLogin(callBack);
        assertTrue(game.get(0).startsWith("login bob."));
        // Neither malformed JSON nor a result without a token may throw or forward anything, so
        // the count stays at bob's one login.
        answer(activity, "mLoginCallback", "not json");
        answer(activity, "mLoginCallback", "{\"errno\":1}");
        assertEquals("a result with no token forwards nothing", 1, game.size());
        assertTrue(sdk.isSupport360());
        // Passing null clears the stored callback.
        sdk.setChangeAccountCallBack(null);
        assertEquals(null, sdk._qiHooSdkCallback);
    }

    @Test
    public void floatWindowLoginAndSwitchReachTheGame() throws Exception {
        SdkMainActivity activity = start(new Intent().putExtra("sdk_right_login", false));
        sdk.setChangeAccountCallBack(callBack);
        Matrix.account = "carol";
        // 0x101 is 257, the login code. From the float window it forwards carol's login without
        // adding a request.
        Matrix.floatWindow(0x101);
        assertTrue(Matrix.requests.isEmpty());
        Matrix.account = "dave";
        // 0x102 is 258. It records a request with that code and forwards dave's login.
        Matrix.floatWindow(0x102);
        assertEquals(258, lastCode());
        assertEquals(2, game.size());
        assertTrue(game.get(0).startsWith("login carol."));
        assertTrue(game.get(1).startsWith("login dave."));
        // Results given straight to mSDKCallback or the switch callback carry only errno and no
        // token, so the game list stays at two.
        activity.mSDKCallback.execute(activity, 0x101, "{\"errno\":0}");
        answer(activity, "mAccountSwitchCallback", "{\"errno\":0}");
        assertEquals("a result with no token forwards nothing", 2, game.size());
    }

    @Test
    public void quitChoicesFromInterfaceAndBackKey() {
        SdkMainActivity activity = start(new Intent().putExtra("sdk_right_login", false));
        // Installed before any quit so that the exits below are caught.
        catchExit();
        sdk.doSdkLogQuit(callBack);
        // With quitChoice 0 the quit request is sent and nothing else happens.
        assertEquals(2050, lastCode());
        // Choice 1 exits with status 0 without telling the game. Choice 2 tells the game true and
        // also exits with 0.
        Matrix.quitChoice = 1;
        sdk.doSdkLogQuit(callBack);
        assertTrue("which 0 and 1 tell the game nothing", game.isEmpty());
        assertEquals(List.of(0), exits);
        Matrix.quitChoice = 2;
        sdk.doSdkLogQuit(callBack);
        assertEquals(List.of("quit true"), game);
        assertEquals(List.of(0, 0), exits);

        Matrix.requests.clear();
        Matrix.quitChoice = 0;
        // The back key is consumed and opens a dialog. Its negative button leads to the same 2050
        // quit request and finishes the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work posted by the click before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2050, lastCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutSendsItsCode() {
        SdkMainActivity activity = start(new Intent().putExtra("sdk_right_login", false));
        // A null argument is accepted and still sends logout code 265.
        activity.doSdkLogout(null);
        assertEquals(265, lastCode());
    }

    @Test
    public void kefuNeedsUserAndNetwork() {
        SdkMainActivity activity = start(new Intent().putExtra("sdk_right_login", false));
        // A user with a null id is invalid, so nothing is sent.
        activity.doOpenKefu(new QihooUserInfo(null), false);
        assertTrue(Matrix.requests.isEmpty());
        activity.doOpenKefu(new QihooUserInfo("42"), false);
        assertEquals(2090, lastCode());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the count stays at one, so the kefu screen needs both a valid
        // user and a connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.doOpenKefu(new QihooUserInfo("42"), false);
        assertEquals(1, Matrix.requests.size());
    }

    @Test
    public void paySendsTypedValuesAndHonoursFlags() {
        SdkMainActivity activity = start(new Intent().putExtra("sdk_right_login", false));
        QihooUserInfo user = new QihooUserInfo("42");
        ((EditText) activity.findViewById(R.id.et_input_amount)).setText("600");
        ((EditText) activity.findViewById(R.id.et_input_orderid)).setText("order-7");
        // Amount and order id come from the two text fields, while the user id and product name
        // are fixed values. The activity does not finish afterwards.
        activity.doSdkPay(user, true, 1025);
        Bundle extras = Matrix.requests.get(0).getExtras();
        assertEquals(1025, extras.getInt("function_code"));
        assertEquals("600", extras.getString("amount"));
        assertEquals("order-7", extras.getString("app_order_id"));
        assertEquals("1888", extras.getString("app_user_id"));
        assertEquals("金币", extras.getString("product_name"));
        assertFalse(activity.isFinishing());

        // An empty id is invalid, so no request is added.
        activity.doSdkPay(new QihooUserInfo(""), true, 1036);
        assertEquals("invalid user pays nothing", 1, Matrix.requests.size());
        // The first pay after this result is sent; the result then turns the access-token flag
        // off, so the second pay sends nothing.
        Matrix.payResult = "{\"error_code\":4010201}";
        activity.doSdkPay(user, true, 1035);
        activity.doSdkPay(user, true, 1035);
        assertEquals("an invalid token blocks the next pay", 2, Matrix.requests.size());
        // Turning the flag back on by hand reopens pay. error_code 4009911 then blocks the next
        // pay through the QT flag in the same way, leaving three requests.
        SdkMainActivity.isAccessTokenValid = true;
        Matrix.payResult = "{\"error_code\":4009911}";
        activity.doSdkPay(user, true, 1035);
        activity.doSdkPay(user, true, 1035);
        assertEquals("an invalid QT blocks the next pay", 3, Matrix.requests.size());
        Matrix.payResult = "{\"error_code\":-2}";
        // A result with error_code -2 given to mPayCallback clears the block, so the next pay is
        // sent and the count reaches four.
        activity.mPayCallback.onFinished(Matrix.payResult);
        activity.doSdkPay(user, true, 1035);
        assertEquals("-2 frees it", 4, Matrix.requests.size());
    }
}
