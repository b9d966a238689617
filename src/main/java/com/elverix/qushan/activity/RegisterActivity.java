/*
 * Registers a new account from a mobile number, an SMS verification code and a password. The
 * send-code button posts the number to the SMS endpoint and, when the reply's status is 200,
 * starts a two-minute countdown that disables that button. The register button checks the three
 * fields for blanks, then posts them and closes the screen once the reply mentions a user id. The
 * three string fields hold the trimmed input of the latest click, and the request methods send
 * those values.
 */
package com.elverix.qushan.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.view.MyEditText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mBackIv;

	private MyEditText mMobileEt;

	private MyEditText mMobileCodeEt;

	private MyEditText mPasswordEt;

	private Button mSendCodeBt;

	private Button mRegisterBt;

	/**
	 * Filled from the inputs in onClick just before getCode or postRegister reads it.
	 */
	private String mobile = "";

	private String code = "";

	private String password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		mBackIv = (ImageView) findViewById(R.id.back_iv);
		mMobileEt = (MyEditText) findViewById(R.id.mobile_et);
		mMobileCodeEt = (MyEditText) findViewById(R.id.mobile_code_et);
		mPasswordEt = (MyEditText) findViewById(R.id.password_et);
		mSendCodeBt = (Button) findViewById(R.id.bt_send_code);
		mRegisterBt = (Button) findViewById(R.id.register_bt);

		mBackIv.setOnClickListener(this);
		mSendCodeBt.setOnClickListener(this);
		mRegisterBt.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// This runs even if getCode never started the timer; cancelling a CountDownTimer that is
		// not running does nothing.
		super.onDestroy();
		// 页面关闭时停止倒计时
		timer.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.bt_send_code:
			// Only the number is read here; the code and password fields keep whatever the last
			// register click stored.
			mobile = mMobileEt.getText().toString().trim();
			if (mobile.isEmpty()) {
				LogUtil.showToast("手机号不能为空");
				break;
			}
			getCode();
			break;
		case R.id.register_bt:
			mobile = mMobileEt.getText().toString().trim();
			code = mMobileCodeEt.getText().toString().trim();
			password = mPasswordEt.getText().toString().trim();
			// Checks run in this order, so only the first empty field is reported.
			if (mobile.isEmpty()) {
				LogUtil.showToast("手机号不能为空");
				break;
			}
			if (code.isEmpty()) {
				LogUtil.showToast("验证码不能为空");
				break;
			}
			if (password.isEmpty()) {
				LogUtil.showToast("密码不能为空");
				break;
			}
			postRegister();
			break;

		default:
			break;
		}
	}

	/**
	 * Runs for 120000 ms with a tick every 1000 ms. It is built with the activity object but only
	 * started from getCode, by which time onCreate has set mSendCodeBt.
	 */
	private CountDownTimer timer = new CountDownTimer(2 * 60 * 1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			// 按钮不可点击,并倒数
			mSendCodeBt.setClickable(false);
			mSendCodeBt.setEnabled(false);
			// Shows whole seconds left, rounded down: 119999 ms shows 119秒.
			mSendCodeBt.setText(millisUntilFinished / 1000 + "秒");
			mSendCodeBt.setBackgroundResource(R.drawable.bg_gray_line);
			mSendCodeBt.setTextColor(context.getResources().getColor(R.color.main_tab_color_false));
		}

		@Override
		public void onFinish() {
			// 按钮可以点击并显示文字,恢复按钮背景
			mSendCodeBt.setClickable(true);
			mSendCodeBt.setEnabled(true);
			mSendCodeBt.setText("重新发送");
			mSendCodeBt.setBackgroundResource(R.drawable.bg_green_line);
			mSendCodeBt.setTextColor(context.getResources().getColor(R.color.login_gray));
		}
	};

	/**
	 * get验证码
	 */
	private void getCode() {
		// Without a connection nothing is sent, and only the no-network toast appears.
		if (HttpUtil.haveInternet(context)) {
			RequestParams requestParams = new RequestParams();
			requestParams.put("mobile", mobile);
			DialogUtil.showHubWaitDialog(context, "加载中...");
			QushanApplication.client.post(context, "https://api.service.example/Auth/send_sms", requestParams,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							try {
								DialogUtil.hideHubWaitDialog();
								JSONObject obj = new JSONObject(content);
								// A reply without status or message throws, and the catch only
								// hides the dialog, so the user sees no message.
								int status = obj.getInt("status");
								String message = obj.getString("message");
								// Only 200 counts as sent; any other status shows the server's
								// message and leaves the button usable.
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

	/**
	 * 注册
	 */
	private void postRegister() {
		try {
			if (HttpUtil.haveInternet(context)) {
				RequestParams requestParams = new RequestParams();
				requestParams.put("mobile", mobile);
				requestParams.put("code", code);
				requestParams.put("password", password);
				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client.post(context, "https://api.service.example/Auth/reg", requestParams,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								try {
									DialogUtil.hideHubWaitDialog();
									JSONObject obj = new JSONObject(content);
									// Success is judged by the raw text containing user_id
									// anywhere, not by a parsed field. The JSON parse before it
									// still sends a non-JSON reply silently into the catch.
									if (content.contains("user_id")) {
										finish();
										LogUtil.showToast("注册成功");
									} else {
										// Throws when status is missing, which skips the message
										// toast.
										obj.getInt("status");
										String message = obj.getString("message");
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
			// Catches only exceptions thrown while building and sending the request; failures in
			// the reply arrive through the handlers above.
			LogUtil.showTost(error.toString());
		}
	}
}
