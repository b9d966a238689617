/*
 * Runs the login screen in two modes, account and password or mobile and SMS code, and the `tag`
 * field holds which one. Tapping a mode row sets `tag` and calls `CheckMethod` to restyle the
 * form. `Login` validates the fields and calls `LoginAccount` or `LoginMobile`. Each of these
 * POSTs the credentials, saves a new `MemberInfo` from the reply, returns result 1 and finishes.
 * `getCode` requests an SMS code and starts `timer` to lock the send button. The `login_from`
 * extra read in `onCreate` decides how back and leaving behave.
 */
package com.elverix.qushan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.info.MemberInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.view.MyEditText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTitleTv, mForgetTv, mPasswordTv;
	private ImageView mBackIv;
	private MyEditText mMobileEt, mPasswordEt;
	private RelativeLayout mAccountRl, mMobileRl;
	private View mAccountLine, mMobileLine;
	private Button mSendCodeBt, mLoginBt, mRegisterBt;
	/**
	 * Mode flag, either "ACCOUNT" or "MOBILE". `onCreate` does not call `CheckMethod`, so until
	 * the first mode switch the form shows whatever the layout declares.
	 */
	private String tag = "ACCOUNT";
	/**
	 * `code`, `mobile` and `password` are copied from the inputs just before a request, and the
	 * async requests read them from here.
	 */
	private String code = "";
	private String mobile = "";
	private String password = "";
	/**
	 * Name of the screen that opened this one. The back arrow and back key compare against it, and
	 * it doubles as a broadcast action.
	 */
	private String From = "";
	// Set once a login succeeds here; onDestroy reads it.
	private boolean loggedIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mBackIv = (ImageView) findViewById(R.id.back_iv);
		mForgetTv = (TextView) findViewById(R.id.forget_tv);
		mPasswordTv = (TextView) findViewById(R.id.password_tv);
		mMobileEt = (MyEditText) findViewById(R.id.mobile_et);
		mPasswordEt = (MyEditText) findViewById(R.id.password_et);
		mAccountRl = (RelativeLayout) findViewById(R.id.account_rl);
		mMobileRl = (RelativeLayout) findViewById(R.id.mobile_rl);
		mSendCodeBt = (Button) findViewById(R.id.bt_send_code);
		mLoginBt = (Button) findViewById(R.id.login_bt);
		mRegisterBt = (Button) findViewById(R.id.register_bt);
		mAccountLine = findViewById(R.id.account_line);
		mMobileLine = findViewById(R.id.mobile_line);
		mBackIv.setOnClickListener(this);
		mForgetTv.setOnClickListener(this);
		mAccountRl.setOnClickListener(this);
		mMobileRl.setOnClickListener(this);
		mSendCodeBt.setOnClickListener(this);
		mLoginBt.setOnClickListener(this);
		mRegisterBt.setOnClickListener(this);
		// The intent must carry an extras bundle, because `getExtras` returns null when there is
		// none. A missing `login_from` key alone gives "".
		From = getIntent().getExtras().getString("login_from", "");
		// When opened from `LoginOnlyActivity`, the back arrow is hidden, and `onKeyDown` also
		// swallows the back key.
		if (From.equals("LoginOnlyActivity")) {
			mBackIv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			if (From.equals("GoodsDetailActivity") || From.equals("BuyFragment")
					|| From.equals("otherActivity")) {
				finish();
			} else {
				// For any other origin, an intent whose action is the origin string is broadcast
				// before closing, so a receiver registered for that action is told the login was
				// abandoned.
				Intent intent = new Intent(From);
				sendBroadcast(intent);
				finish();
			}
			break;
		case R.id.account_rl:
			// The switch happens only when the mode actually changes, so tapping the active row
			// does not clear what was typed.
			if (tag.equals("MOBILE")) {
				tag = "ACCOUNT";
				CheckMethod();
			}
			break;
		case R.id.mobile_rl:
			if (tag.equals("ACCOUNT")) {
				tag = "MOBILE";
				CheckMethod();
			}
			break;
		case R.id.bt_send_code:
			// The trimmed number is stored in `mobile` before `getCode` runs, because `getCode`
			// sends the field, not the view text.
			mobile = mMobileEt.getText().toString().trim();
			if (mobile.isEmpty()) {
				LogUtil.showToast("手机号不能为空");
			} else {
				getCode();
			}
			break;
		case R.id.login_bt:
			Login();
			break;
		case R.id.register_bt:
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			startActivity(registerIntent);
			break;
		case R.id.forget_tv:
			Intent resetPasswordIntent = new Intent(this,
					ResetPasswordActivity.class);
			startActivity(resetPasswordIntent);
			break;
		}
	}
	/**
	 * Leaving this screen from that origin without logging in again keeps the member logged out.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (From.equals("LoginOnlyActivity") && !loggedIn) {
			MemberInfo memberInfo = MemberUtil.getMemberInfo(context);
			memberInfo.setIsExit(true);
			MemberUtil.saveMemberInfo(context, memberInfo);
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// These origins just close, as the back arrow does.
			if (From.equals("GoodsDetailActivity")
					|| From.equals("BuyFragment")) {
				return super.onKeyDown(keyCode, event);
			} 
			if(From.equals("LoginOnlyActivity")) {
				return true;
			} else {
				Intent intent = new Intent(From);
				sendBroadcast(intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clears both inputs first, so a typed password never carries over into the code field or the
	 * reverse. Then it restyles from `tag`. The second input holds a masked password in account
	 * mode and a plain-text SMS code in mobile mode, and the underline colours mark the active
	 * tab.
	 */
	public void CheckMethod() {
		mMobileEt.setText("");
		mPasswordEt.setText("");
		if (tag.equals("ACCOUNT")) {
			mTitleTv.setText(R.string.login_title);
			mSendCodeBt.setVisibility(View.GONE);
			mRegisterBt.setVisibility(View.VISIBLE);
			mForgetTv.setVisibility(View.VISIBLE);
			mPasswordTv.setText(R.string.login_password);
			mPasswordEt.setHint(R.string.login_password_hint);
			mAccountLine.setBackgroundColor(getResources().getColor(
					R.color.login_gray));
			mMobileLine.setBackgroundColor(getResources().getColor(
					R.color.color_background));
			mPasswordEt
					.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else if (tag.equals("MOBILE")) {
			mTitleTv.setText(R.string.login_title_mobile);
			mSendCodeBt.setVisibility(View.VISIBLE);
			mRegisterBt.setVisibility(View.GONE);
			mForgetTv.setVisibility(View.GONE);
			mPasswordTv.setText(R.string.login_mobile_code_tv);
			mPasswordEt.setHint(R.string.login_code_hint);
			mAccountLine.setBackgroundColor(getResources().getColor(
					R.color.color_background));
			mMobileLine.setBackgroundColor(getResources().getColor(
					R.color.login_gray));
			mPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}

	/**
	 * Checks run in order: mobile first, then the password or code. The first empty one shows a
	 * toast and no request is sent. For example, in MOBILE mode with a number but no code, only
	 * the code toast appears.
	 */
	public void Login() {
		mobile = mMobileEt.getText().toString().trim();
		if (tag.equals("ACCOUNT")) {
			password = mPasswordEt.getText().toString().trim();
			if (mobile.isEmpty()) {
				LogUtil.showToast("手机号不能为空");
			} else if (password.isEmpty()) {
				LogUtil.showToast("密码不能为空");
			} else {
				LoginAccount();
			}
		} else if (tag.equals("MOBILE")) {
			code = mPasswordEt.getText().toString().trim();
			if (mobile.isEmpty()) {
				LogUtil.showToast("手机号不能为空");
			} else if (code.isEmpty()) {
				LogUtil.showToast("验证码不能为空");
			} else {
				LoginMobile();
			}
		}
	}

	/**
	 * Sends `mobile` to the SMS endpoint. Only a reply with status 200 starts the 120-second
	 * countdown; any other status shows the server message. A reply that can't be parsed, or a
	 * network failure, just closes the wait dialog.
	 */
	private void getCode() {
		if (HttpUtil.haveInternet(context)) {
			RequestParams requestParams = new RequestParams();
			requestParams.put("mobile", mobile);
			DialogUtil.showHubWaitDialog(context, "加载中...");
			QushanApplication.client.post(context,
					"https://api.shop.example/Auth/send_sms", requestParams,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							try {
								DialogUtil.hideHubWaitDialog();
								JSONObject obj = new JSONObject(content);
								int status = obj.getInt("status");
								String message = obj.getString("message");
								if (status == 200) {
									timer.start();
								} else {
									LogUtil.showToast(message);
								}
							} catch (Exception e) {
								DialogUtil.hideHubWaitDialog();
							}
						}

						@Override
						public void onFailure(Throwable error) {
							super.onFailure(error);
							DialogUtil.hideHubWaitDialog();
						}
					});
		} else {
			LogUtil.showTost(R.string.http_no_net);
		}
	}

	private void LoginAccount() {
		try {
			if (HttpUtil.haveInternet(context)) {
				RequestParams requestParams = new RequestParams();
				requestParams.put("mobile", mobile);
				requestParams.put("password", password);
				// Sends the device's Android ID, read from system settings under the key
				// "android_id", as the "Alias" parameter.
				requestParams.put("Alias", Settings.System.getString(
						getContentResolver(), "android_id"));
				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client.post(context,
						"https://api.shop.example/Auth/login", requestParams,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								try {
									DialogUtil.hideHubWaitDialog();
									JSONObject obj = new JSONObject(content);
									// Success is decided by the text "user_id" appearing anywhere
									// in the raw body, not by checking for a JSON key. The numeric
									// id is stored as a string alongside the token in a fresh
									// `MemberInfo`, which replaces the saved one.
									if (content.contains("user_id")) {
										MemberInfo memberInfo = new MemberInfo();
										memberInfo.setUserId(String.valueOf(obj
												.getInt("user_id")));
										memberInfo.setToken(obj
												.getString("token"));
										MemberUtil.saveMemberInfo(context,
												memberInfo);
										LogUtil.showToast("登录成功");
										// `loggedIn` is set before `finish`, so `onDestroy` sees
										// the login and does not mark the member as exited.
										// `setResult(1)` tells a caller that used
										// `startActivityForResult` that the login succeeded.
										loggedIn = true;
										setResult(1);
										finish();
									} else {
										// The returned value is discarded. The call still throws
										// if "status" is missing, and then the catch runs and no
										// message is shown.
										obj.getInt("status");
										String message = obj
												.getString("message");
										LogUtil.showToast(message);
									}
								} catch (Exception e) {
									DialogUtil.hideHubWaitDialog();
								}
							}

							@Override
							public void onFailure(Throwable error) {
								super.onFailure(error);
								DialogUtil.hideHubWaitDialog();
							}
						});
			} else {
				LogUtil.showTost(R.string.http_no_net);
			}
		} catch (Exception error) {
			LogUtil.showTost(error.toString());
		}
	}

	/**
	 * Same flow as `LoginAccount`, but it sends the SMS code instead of a password and omits
	 * "Alias". It also explicitly saves the new member with `isExit` false.
	 */
	private void LoginMobile() {
		try {
			if (HttpUtil.haveInternet(context)) {
				RequestParams requestParams = new RequestParams();
				requestParams.put("mobile", mobile);
				requestParams.put("code", code);
				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client.post(context,
						"https://api.shop.example/Auth/login_by_mobile", requestParams,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								try {
									DialogUtil.hideHubWaitDialog();
									JSONObject obj = new JSONObject(content);
									if (content.contains("user_id")) {
										MemberInfo memberInfo = new MemberInfo();
										memberInfo.setUserId(String.valueOf(obj
												.getInt("user_id")));
										memberInfo.setToken(obj
												.getString("token"));
										memberInfo.setIsExit(false);
										MemberUtil.saveMemberInfo(context,
												memberInfo);
										loggedIn = true;
										setResult(1);
										finish();
										LogUtil.showToast("登录成功");
									} else {
										obj.getInt("status");
										String message = obj
												.getString("message");
										LogUtil.showToast(message);
									}
								} catch (Exception e) {
									DialogUtil.hideHubWaitDialog();
								}
							}

							@Override
							public void onFailure(Throwable error) {
								super.onFailure(error);
								DialogUtil.hideHubWaitDialog();
							}
						});
			} else {
				LogUtil.showTost(R.string.http_no_net);
			}
		} catch (Exception error) {
			LogUtil.showTost(error.toString());
		}
	}

	/**
	 * Locks the send button for 120 seconds, ticking once per second. Each tick shows whole
	 * seconds left by integer division, so 119400 ms displays 119. `onFinish` re-enables the
	 * button with the resend label and green styling.
	 */
	private CountDownTimer timer = new CountDownTimer(120 * 1000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			mSendCodeBt.setClickable(false);
			mSendCodeBt.setEnabled(false);
			mSendCodeBt.setText(millisUntilFinished / 1000 + "秒");
			mSendCodeBt.setBackgroundResource(R.drawable.bg_gray_line);
			mSendCodeBt.setTextColor(context.getResources().getColor(
					R.color.main_tab_color_false));
		}

		@Override
		public void onFinish() {
			mSendCodeBt.setClickable(true);
			mSendCodeBt.setEnabled(true);
			mSendCodeBt.setText("重新发送");
			mSendCodeBt.setBackgroundResource(R.drawable.bg_green_line);
			mSendCodeBt.setTextColor(context.getResources().getColor(
					R.color.login_gray));
		}
	};

}
