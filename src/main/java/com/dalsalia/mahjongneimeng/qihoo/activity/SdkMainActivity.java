/*
 * Connects a Unity game activity to the Qihoo game-center SDK (Matrix) and runs login, account
 * switching, quit, customer service and payment through it. onCreate registers this activity with
 * the shared QihooSdkInterface, opens the float window and registers mSDKCallback, through which
 * the SDK reports events by function code. Each user action builds an Intent for ContainerActivity
 * with a function_code extra and passes it to Matrix.execute or Matrix.invokeActivity along with a
 * dispatcher callback. Login and switch results are parsed for an access token, which is forwarded
 * to the game through QihooSdkInterface. Pay results set the static validity flags that gate later
 * payments.
 */
package com.dalsalia.mahjongneimeng.qihoo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.zenbevio.qihoo.QihooSdkInterface;
import com.zenbevio.qihoo.R;
import com.unity3d.player.UnityPlayerActivity;
import com.dalsalia.mahjongneimeng.qihoo.payment.QihooPayInfo;
import com.dalsalia.mahjongneimeng.qihoo.utils.QihooUserInfo;
import com.dalsalia.mahjongneimeng.qihoo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkMainActivity extends UnityPlayerActivity {
	public String TAG = "sampleuser : ";
	private QihooSdkInterface _qihooSdkInterface;

	/**
	 * Access Token
	 */
	protected String mAccessToken = null;
	/**
	 * Access Token是否有效
	 */
	protected static boolean isAccessTokenValid = true;


	/**
	 * Static like isAccessTokenValid, so every instance of this activity shares it. mPayCallback
	 * clears it on error code 4009911, and while the SDK is online doSdkPay refuses to pay until a
	 * later result sets it back to true.
	 */
	protected static boolean isQTValid = true;

	/**
	 * 是否以横屏界面显示SDK
	 */

	protected boolean mIsLandscape;
	/**
	 * 启动SDK的Intent
	 */
	protected Intent mIntent;
	/**
	 * 是否为离线状态，true为离线，false为在线
	 */
	private boolean mIsInOffline = false;
	/**
	 * 用户信息
	 */
	protected QihooUserInfo mQihooUserInfo;
	/**
	 * Filled from the launch intent's sdk_right_login extra (default true) once the SDK reports
	 * init done; when true, login starts automatically.
	 */
	protected boolean mIsRightToLogin = false;// 是否是当前登录者

	protected Button tokenBtn;
	protected EditText tokenIdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate: " + "begin");
		// Must run before the callback is registered, because mSDKCallback reads
		// _qihooSdkInterface on init-done and login events.
		_qihooSdkInterface =QihooSdkInterface.getInstance();
		_qihooSdkInterface.initMainActivity(this,this);
		Matrix.openFloatWindow(this);
		// Matrix.setActivity is posted to the UI thread; mSDKCallback is passed so the SDK can
		// report back through it.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Matrix.setActivity(SdkMainActivity.this, mSDKCallback, false);
			}
		});
		Log.d(TAG, "onCreate: " + "end");
	}
	// SDK 回调
	protected CPCallBackMgr.MatrixCallBack mSDKCallback = new CPCallBackMgr.MatrixCallBack() {
		@Override
		public void execute(Context context, int functionCode, String data) {

			// On 0x102 the switch-account screen opens in this activity's current orientation.
			if (functionCode == 0x102) {// 切换账号
				doSdkSwitchAccount(getLandscape(context));
			} else if (functionCode == 0x82C) { // sdk初始化完成
				// getIntent is wrapped so a failure cannot stop init. If it throws,
				// mIsRightToLogin keeps its prior value (false initially) and no automatic login
				// happens.
				try {
					mIntent = getIntent();
					mIsRightToLogin=mIntent.getBooleanExtra("sdk_right_login", true);
				} catch (Exception e) {
					Log.d(TAG, "execute: sdk 初始化失败！！");
				}
				if(mIsRightToLogin){
					doSdkLogin(Utils.isScreenLandscape(SdkMainActivity.this));
				}
				// Set whether or not login was started, so the flag marks finished init even when
				// login is skipped.
				_qihooSdkInterface._isFinshedInit=true;
			} else if (functionCode == 0x101) {// 浮窗内登录的回调
				Log.d(TAG, "execute: " +" 浮窗内登录的回调");
				mIsInOffline = false;
				mQihooUserInfo = null;
				// Same handling as mLoginCallback but without the cancel check. A null token from
				// unparseable data is stored but not forwarded.
				mAccessToken = parseAccessTokenFromLoginResult(data);
				if(mAccessToken!=null&&_qihooSdkInterface!=null&&_qihooSdkInterface._qiHooSdkCallback!=null)
				{
					_qihooSdkInterface._qiHooSdkCallback.DoQihooSdkLoginViewCallBack(mAccessToken);
				}
			}
		}
	};

	/**
	 * 登录回调
	 */
	private final IDispatcherCallback mLoginCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			// A cancelled login forwards nothing and leaves the previous mAccessToken in place. A result
			// with no token forwards nothing either.
			if (isCancelLogin(data)) {
				return;
			}
			Log.d(TAG, "mLoginCallback, data is " + data);
			mIsInOffline = false;
			mQihooUserInfo = null;
			mAccessToken = parseAccessTokenFromLoginResult(data);
			if(mAccessToken!=null&&_qihooSdkInterface!=null&&_qihooSdkInterface._qiHooSdkCallback!=null)
			{
				_qihooSdkInterface._qiHooSdkCallback.DoQihooSdkLoginViewCallBack(mAccessToken);
			}
		}

	};
	/**
	 * 退出任务回调
	 */
	private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {

		public void onFinished(String data) {
			try {
				// A missing which falls back to -1 and reaches the final else, which only logs.
				// Unparseable data reaches the catch, so the app keeps running.
				int which = new JSONObject(data).optInt("which", -1);
				if (which == 0) {
					Log.d(TAG, "用户关闭退出界面");
					return;
				} else if (which == 1) {
					Log.d(TAG, "exit_success");
					// Ends the process without telling the game.
					System.exit(0);
					return;
				} else if (which == 2) {
					Log.d(TAG, "exit_success");
					if(_qihooSdkInterface!=null &&_qihooSdkInterface._qiHooSdkCallback!=null)
					{
						// Only which == 2 notifies the game through
						// DoQihooSdkLogQuitCallBack(true) before the process exits.
						_qihooSdkInterface._qiHooSdkCallback.DoQihooSdkLogQuitCallBack(true);
					}
					System.exit(0);
				}else
				{
					Log.d(TAG, "exit" + " which:" + which);
					return;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}
		}
	};

	/**
	 * Each lifecycle override calls super first and then forwards the same event to Matrix, so the
	 * SDK follows this activity's state.
	 */
	protected void onResume() {
		super.onResume();
		Matrix.onResume(this);
	}

	protected void onStart() {
		super.onStart();
		Matrix.onStart(this);
	}

	protected void onRestart() {
		super.onRestart();
		Matrix.onRestart(this);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Matrix.onActivityResult(this, requestCode, resultCode, data);
	}

	protected void onPause() {
		super.onPause();
		Matrix.onPause(this);
	}

	protected void onStop() {
		super.onStop();
		Matrix.onStop(this);
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Matrix.onNewIntent(this, intent);
	}

	protected void onDestroy() {
		Log.d(TAG, "onDestroy: --->>>>>>"+"asas");
	    super.onDestroy();
		Matrix.destroy(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the default handling never runs and the dialog decides
		// what happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SdkMainActivity.this);
			builder.setTitle("提示：");
			builder.setMessage("是否确认退出游戏？");

			// The negative button carries the confirm label. It starts the SDK quit flow and then
			// finishes this activity at once, without waiting for mQuitCallback.
			builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doSdkQuit(mIsLandscape);
					finish();
				}
			});

			// A null listener means this button only dismisses the dialog.
			builder.setPositiveButton("容我再想想", null);
			builder.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns false for a null context. Otherwise it reads this activity's resources, not the
	 * context's.
	 */
	protected boolean getLandscape(Context context) {
		if (context == null) {
			return false;
		}
		return Utils.isScreenLandscape(this);
	}

	/**
	 * Expects JSON shaped like {"data":{"access_token":"..."}}. A missing key or bad JSON is
	 * caught and null is returned, which is why every caller checks for null before forwarding.
	 */
	private String parseAccessTokenFromLoginResult(String loginResult) {
		String accessToken = null;
		try {
			JSONObject jsonRes = new JSONObject(loginResult);

			JSONObject data = jsonRes.getJSONObject("data");

			accessToken = data.getString("access_token");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return accessToken;
	}

	/**
	 * 构造登录intent
	 * 
	 * @return
	 */
	private Intent getLoginIntent(boolean isLandscape) {
		// Function code 257 is sent with extras that show the auto-login switch and allow
		// auto-login without UI.
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtra("screen_orientation",
				isLandscape);
		intent.putExtra("function_code",
				257);
		intent.putExtra("show_autologin_switch", true);
		intent.putExtra("autologin_noui", true);
		return intent;
	}

	/**
	 * 是否取消了登录
	 * 
	 * @param loginRet
	 *            Login result.
	 * @return <b>true</b> for cancel login, <b>false</b> for not.
	 */
	private boolean isCancelLogin(String loginRet) {
		// A parseable result whose errno is -1 or missing counts as cancelled; for example
		// {"errno":0} gives false and {} gives true. Unparseable text gives false, so callers go
		// on and get a null token.
		try {
			JSONObject valJson = new JSONObject(loginRet);
			int errno = valJson.optInt("errno", -1);
			if (-1 == errno) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}

		return false;
	}

	/**
	 * 调用Sdk登录功能
	 * 
	 * @param isLandscape
	 *            是否横屏
	 */
	public void doSdkLogin(boolean isLandscape) {
		mIsInOffline = false;
		// Login goes through Matrix.execute with mLoginCallback, while quit, switch and pay use
		// Matrix.invokeActivity.
		Matrix.execute(this, getLoginIntent(isLandscape), mLoginCallback);

	}

	public void doSdkQuit(boolean isLandscape) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandscape);
		// Quit uses function code 2050 and passes an empty background-picture value.
		bundle.putInt("function_code", 2050);
		bundle.putString("ui_background_pictrue", "");

		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);

		Matrix.invokeActivity(this, intent, mQuitCallback);
	}

	/**
	 * 调用Sdk登出功能
	 */
	protected void doSdkLogout(QihooUserInfo qihooUserInfo) {
		Matrix.execute(this, getLogoutIntent(), new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				Log.d(TAG, "logout_success");
			}
		});

	}

	/**
	 * 构造登出intent
	 * 
	 * @return
	 */
	private Intent getLogoutIntent() {
		// Unlike the other builders, this intent names no target component and carries only
		// function code 265.
		Intent intent = new Intent();
		intent.putExtra("function_code", 265);
		return intent;
	}

	/**
	 * 检测登录状态
	 * 
	 * @param qihooUserInfo
	 * @return
	 */
	private boolean checkLoginInfo(QihooUserInfo qihooUserInfo) {
		// When offline the check is skipped and the result is true, so callers continue without
		// user info. When online, null or invalid user info gives false.
		if (Matrix.isOnline()) { // 如果是在线
			if (null == qihooUserInfo || !qihooUserInfo.isValid()) {
				Log.d(TAG, "checkLoginInfo: " + "需要登录才能执行此操作");
				return false;
			}
		}
		return true;
	}

	/**
	 * Performs the same test as the one-argument overload.
	 */
	private boolean checkLoginInfo(QihooUserInfo qihooUserInfo, String msg) {
		if (Matrix.isOnline()) { // 如果是在线
			if (null == qihooUserInfo || !qihooUserInfo.isValid()) {
				Log.d(TAG, "checkLoginInfo: " + "需要登录才能执行此操作");
				return false;
			}
		}
		return true;
	}

	/**
	 * 构造切换帐号intent
	 */
	private Intent getSwitchAccountIntent(boolean isLandscape) {
		// Function code 258 opens the switch screen with the auto-login switch hidden.
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtra("show_autologin_switch", false);
		intent.putExtra("screen_orientation",
				isLandscape);
		intent.putExtra("function_code",
				258);
		return intent;
	}

	/**
	 * 切换账号回调
	 */
	private IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			// Unlike mLoginCallback, this does not reset mIsInOffline or mQihooUserInfo; it only
			// replaces the token.
			if (isCancelLogin(data)) {
				return;
			}
			mAccessToken = parseAccessTokenFromLoginResult(data);
			if(mAccessToken!=null&&_qihooSdkInterface!=null&&_qihooSdkInterface._qiHooSdkCallback!=null)
			{
				_qihooSdkInterface._qiHooSdkCallback.DoQihooSdkLoginViewCallBack(mAccessToken);
			}
		}
	};

	/**
	 * 切换账号
	 */
	protected void doSdkSwitchAccount(boolean isLandscape) {
		Log.d(TAG, "doSdkSwitchAccount: -->>" + isLandscape);
		Matrix.invokeActivity(this, getSwitchAccountIntent(isLandscape),
				mAccountSwitchCallback);
	}


	/**
	 * 构造在线客服的intent（功能码 2090）
	 * 
	 * @param isLandscape
	 *            是否横屏
	 * @return
	 */
	private Intent getKefuIntent(boolean isLandscape ) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandscape);
		bundle.putInt("function_code",
				2090);

		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);

		return intent;
	}

	/**
	 * 打开在线客服
	 */
	protected void doOpenKefu(QihooUserInfo qihooUserInfo, boolean isLandscape) {

		// When online, a valid logged-in user is required. In either mode, the network check below
		// must also pass.
		if (Matrix.isOnline()) { // 在线时需要登录
			if (!checkLoginInfo(qihooUserInfo, "登录后才能使用客服功能")) {
				return;
			}
		}

		if (!Utils.isNetAvailable(this)) {
			Log.d(TAG, "doOpenKefu: " + " 网络不可用");
			return;
		}

		Intent intent = getKefuIntent(isLandscape);
		// With a null callback, whatever the customer-service screen returns is ignored.
		Matrix.invokeActivity(this, intent, null);
	}

	/**
	 * 构造支付信息
	 * 
	 * @return
	 */
	private QihooPayInfo getQihooPay(
			String moneyAmount) {
		// Stays null while mQihooUserInfo is null, and the null then travels as qihoo_user_id in
		// the pay bundle.
		String qihooUserId = null;
		if (null != mQihooUserInfo) {
			qihooUserId = mQihooUserInfo.getId();
		}
		QihooPayInfo qihooPayInfo = new QihooPayInfo();
		qihooPayInfo.setQihooUserId(qihooUserId);
		qihooPayInfo.setMoneyAmount(moneyAmount);
		// The exchange rate, product id and app user id are fixed here. getPayIntent lets the text
		// fields override app user id and order id.
		qihooPayInfo.setExchangeRate("1");
		qihooPayInfo.setProductName(getString(R.string.demo_pay_product_name));
		qihooPayInfo.setProductId("100");

		qihooPayInfo.setNotifyUri("http://mgame.360.cn/gamecp/status");
		qihooPayInfo.setAppName(getString(R.string.demo_pay_app_name));
		qihooPayInfo.setAppUserName(getString(R.string.demo_pay_app_user_name));
		qihooPayInfo.setAppUserId("1888");
		qihooPayInfo.setAppExt1(getString(R.string.demo_pay_app_ext1));
		qihooPayInfo.setAppExt2(getString(R.string.demo_pay_app_ext2));

		// getPayIntent falls back to this empty order id when the order-id field is absent or
		// empty.
		qihooPayInfo.setAppOrderId("");
		return qihooPayInfo;
	}


	/**
	 * 获取支付宝 微信支付的金额
	 * 
	 * @return
	 */
	protected String getPayAmountForAliOrWeiXin() {
		// The amount text is taken as entered, with no parsing, so the et_input_amount view must
		// exist in the current content view.
		EditText inputAmount = this
				.findViewById(R.id.et_input_amount);
		return inputAmount.getEditableText().toString();
	}

	/**
	 * 构造支付信息
	 * 
	 * @param isLandscape
	 *            :是否横屏
	 * @param function_code
	 *            ：1025 支付宝支付
	 * 
	 *            1036 / 1035 微信支付
	 * 
	 *            其他功能码返回 null
	 * 
	 * @return
	 */
	protected QihooPayInfo getQihooPayInfo(boolean isLandscape,
			int function_code) {
		QihooPayInfo qihooPayInfo = null;
		// Only codes 1025, 1035 and 1036 produce pay info, and each reads the same amount field.
		// Any other code, 1024 for example, returns null.
		String amount = "1";
		if (function_code == 1025) {// 支付宝支付
			amount = getPayAmountForAliOrWeiXin();
			qihooPayInfo = getQihooPay(amount);
		}
		
		if (function_code == 1036
				|| function_code == 1035) {// 微信支付
			amount = getPayAmountForAliOrWeiXin();
			qihooPayInfo = getQihooPay(amount);
		}
		
		return qihooPayInfo;
	}

	/**
	 * getPayIntent reads the appUserNameEdit field, but for the order id it looks up its own local
	 * view of the same name.
	 */
	protected EditText appUserNameEdit;
	protected EditText orderIdEdit;
	/**
	 * 构造支付intent
	 * 
	 * @param isLandscape
	 *            :是否横屏
	 * @param qihooPayInfo
	 *            ：支付信息
	 * @param function_code
	 *            ：支付功能码
	 * 
	 * @return
	 */
	protected Intent getPayIntent(boolean isLandscape,
			QihooPayInfo qihooPayInfo, int function_code) {
		
		// Both views come from the current layout. A null view or empty text falls back to the
		// value held in qihooPayInfo.
		EditText appUserIdEdit = this
				.findViewById(R.id.et_input_appuserid);
		
		EditText orderIdEdit = this
				.findViewById(R.id.et_input_orderid);

		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation",
				isLandscape);
		bundle.putString("qihoo_user_id",
				qihooPayInfo.getQihooUserId());
		bundle.putString("amount",
				qihooPayInfo.getMoneyAmount());
		bundle.putString("product_name",
				qihooPayInfo.getProductName());
		bundle.putString("product_id",
				qihooPayInfo.getProductId());
		bundle.putString("notify_uri",
				qihooPayInfo.getNotifyUri());
		bundle.putString("app_name",
				qihooPayInfo.getAppName());
		
		// For example, a field holding "abc" puts abc into app_user_name; an empty field puts
		// getAppUserName() there instead.
		if (null != appUserNameEdit
				&& !TextUtils.isEmpty(appUserNameEdit.getEditableText()
						.toString())) {
			bundle.putString("app_user_name", appUserNameEdit
					.getEditableText().toString());
		} else {
			bundle.putString("app_user_name",
					qihooPayInfo.getAppUserName());

		}

		if (null != appUserIdEdit
				&& !TextUtils.isEmpty(appUserIdEdit.getEditableText()
						.toString())) {
			bundle.putString("app_user_id", appUserIdEdit
					.getEditableText().toString());
					
		} else {
			bundle.putString("app_user_id",
					qihooPayInfo.getAppUserId());

		}

		bundle.putString("app_ext_1",
				qihooPayInfo.getAppExt1());
		bundle.putString("app_ext_2",
				qihooPayInfo.getAppExt2());

		if (null != orderIdEdit
				&& !TextUtils.isEmpty(orderIdEdit.getEditableText()
						.toString())) {
			bundle.putString("app_order_id", orderIdEdit
					.getEditableText().toString());
		} else {
			bundle.putString("app_order_id",
					qihooPayInfo.getAppOrderId());
		}

		bundle.putInt("function_code", function_code);

		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);

		return intent;

	}


	/**
	 * 支付回调
	 */
	protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {

			// Null or empty data is ignored and leaves both validity flags unchanged.
			if (TextUtils.isEmpty(data)) {
				return;
			}
			// Stays -1 if the JSON fails to parse. optInt gives 0 for a missing key; both cases
			// reach default and change nothing.
			int errorCode = -1;
			try {
				JSONObject object = new JSONObject(data);
				errorCode = object.optInt("error_code");
				
			} catch (JSONException ex) {
				ex.printStackTrace();
			}

			switch (errorCode) {
			// Codes -2 and 5 both set the two flags back to true, which allows payment again.
			case -2: {
				isAccessTokenValid = true;
				isQTValid = true;
				break;
			}
			case 5: {
				isAccessTokenValid = true;
				isQTValid = true;
				break;
			}
			case 4009911: {// QT 失效
				isQTValid = false;
				break;
			}
			case 4010201: {// Access Token 失效
				isAccessTokenValid = false;
				break;
			}
			default:{
				break;
			}
			}

		}
	};

	/**
	 * 支付调用
	 * 
	 * @param qihooUserInfo
	 *            :用户信息
	 * @param isLandscape
	 *            :是否横屏
	 * @param function_code
	 *            ：支付功能码
	 */
	protected void doSdkPay(QihooUserInfo qihooUserInfo, boolean isLandscape,
			int function_code) {

		// The order is login check first, then, only while online, the static token flags. Any
		// failure returns silently and no callback is made.
		if (!checkLoginInfo(qihooUserInfo)) {
			return;
		}

		if (Matrix.isOnline()) { // 如果是在线
			if (!isAccessTokenValid) {
				return;
			}
			if (!isQTValid) {
				return;
			}
		}

		QihooPayInfo qihooPayInfo = getQihooPayInfo(true, function_code);
		Intent intent = getPayIntent(isLandscape, qihooPayInfo, function_code);
		// Sets function_code again with the same value getPayIntent already put in the bundle.
		intent.putExtra("function_code", function_code);
		// mPayCallback receives the result and updates the validity flags for the next doSdkPay.
		Matrix.invokeActivity(this, intent, mPayCallback);

	}

}
