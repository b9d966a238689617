/*
 * Shows a notice that includes the current time formatted as HH:mm and offers two ways out, both
 * of which open `LoginActivity` and close this screen. The back path wipes the stored member and
 * opens login as "otherActivity", whose back arrow simply closes. The login-again path opens login
 * as "LoginOnlyActivity", which hides the back arrow, swallows the back key and marks the member
 * exited if the user leaves without logging in.
 */
package com.elverix.qushan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elverix.qushan.R;
import com.elverix.qushan.info.MemberInfo;
import com.elverix.qushan.util.MemberUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginOnlyActivity extends Activity implements View.OnClickListener {
	private TextView mContentTv, mBackTv, mLoginAgainTv;
	private LinearLayout ly_all;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_only);
		ly_all = (LinearLayout) findViewById(R.id.ly_all);
		mBackTv = (TextView) findViewById(R.id.tv_back);
		mLoginAgainTv = (TextView) findViewById(R.id.login_agin_tv);
		mContentTv = (TextView) findViewById(R.id.content_tv);
		
		// The time shown is the moment this screen is created on the device, not a value received
		// from elsewhere.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date dateNow = new Date(System.currentTimeMillis());
		String content = "你的账号于" + formatter.format(dateNow) + "在另一台手机登录。如非本人操作，则密码可能已泄露，建议立即修改密码或紧急冻结账号。";
		mContentTv.setText(content);
		
		mBackTv.setOnClickListener(this);
		mLoginAgainTv.setOnClickListener(this);
	}
	
	
	/**
	 * Returns false for every key without calling super, so the activity's own `onKeyDown`
	 * handling does not run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			// Replaces the stored member with an empty MemberInfo, then opens login.
			MemberUtil.saveMemberInfo(this, new MemberInfo());
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("login_from", "otherActivity");
			startActivity(intent);
			finish();
			break;
		case R.id.login_agin_tv:
			// Disabling the text first stops a second tap from starting another login screen
			// before `finish` takes effect.
			mLoginAgainTv.setEnabled(false);
			Intent intentLogin= new Intent(this,LoginActivity.class);
			intentLogin.putExtra("login_from", "LoginOnlyActivity");
			startActivity(intentLogin);
			finish();
			break;
		default:
			break;
		}
	}
}
