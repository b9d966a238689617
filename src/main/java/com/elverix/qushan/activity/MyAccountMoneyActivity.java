/*
 * An account balance screen that fills its views from string extras on the launching intent and
 * lets the user open recharge, record, expense and membership-rule screens. It keeps the balance
 * as text in accountMoney. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, adds each broadcast recharge amount to that text and redraws the balance while the
 * activity is alive.
 */
package com.elverix.qushan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.constant.UrlConstant;
import com.elverix.qushan.util.DoubleUtil;
import com.elverix.qushan.view.CircalImageView;

/**
 * @ClassName MyAccountMoneyActivity
 * @PackageName com.elverix.qushan.activity
 */
public class MyAccountMoneyActivity extends BaseActivity implements View.OnClickListener {
	/**
     *获取充值数据接收
     */
	public static final String UPDATE_DATA_RECEIVER  = "updateData.MyAccountMoneyActivity";
    private ImageView mBackIv;
    private TextView mMoneyValueTv;
    private TextView mMobileTv;
    private TextView mLevelTv;
    private TextView mRechargeTv;
    private CircalImageView mHeadIv;
    private RelativeLayout mLookRecordRl;
    private RelativeLayout mExpenseRl;
    /** 会员露珠 */
    private RelativeLayout member_luzhu_rl;
    /** 会员等级 */
    private RelativeLayout member_grade_rl;
    
    /**
     * These start empty, but onCreate replaces them with the intent extras. Only accountMoney
     * changes later, when the receiver parses it, adds a recharge and writes it back.
     */
    private String accountMoney = "";
    private String accountHeadimg = "";
    private String accountMobile = "";
    private String accountGrade = "";
    /**
     * 刷新本类界面BroadcastReceiver 
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
    	
    	public void onReceive(android.content.Context context,android.content.Intent intent) {
    		// The filter built in onCreate holds only this action, so this check guards against
    		// nothing else being delivered.
    		if (intent.getAction().equals(UPDATE_DATA_RECEIVER)) {
				// Bundle.getDouble returns 0.0 when the key is absent, so a broadcast without
				// "rechargeValue" adds nothing to the balance.
				double rechargeValue = intent.getExtras().getDouble("rechargeValue");
				// With no balance text there is nothing to parse, and Double.valueOf would throw
				// on an empty string, so such broadcasts are ignored.
				if (!accountMoney.isEmpty()) {
					// Each recharge is added to accountMoney, so the shown balance keeps every one.
					// For example, "100.5" with a rechargeValue of 20 becomes "120.5" and displays
					// the rmb prefix followed by convert2dot("120.5").
					accountMoney = String.valueOf(Double.valueOf(accountMoney)+rechargeValue);
					mMoneyValueTv.setText(getResources().getString(R.string.rmb)+DoubleUtil.convert2dot(accountMoney));
				}
			}
    	};
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mMoneyValueTv = (TextView) findViewById(R.id.money_value_tv);
        mMobileTv = (TextView) findViewById(R.id.mobile_tv);
        mLevelTv = (TextView) findViewById(R.id.level_tv);
        mRechargeTv = (TextView) findViewById(R.id.recharge_tv);
        mHeadIv = (CircalImageView) findViewById(R.id.head_iv);
        mLookRecordRl = (RelativeLayout) findViewById(R.id.look_record_rl);
        mExpenseRl = (RelativeLayout) findViewById(R.id.expense_rl);
        member_luzhu_rl=(RelativeLayout) findViewById(R.id.member_luzhu_rl);
        member_grade_rl=(RelativeLayout) findViewById(R.id.member_grade_rl);
        mBackIv.setOnClickListener(this);
        mLookRecordRl.setOnClickListener(this);
        mExpenseRl.setOnClickListener(this);
        member_luzhu_rl.setOnClickListener(this);
        member_grade_rl.setOnClickListener(this);

        mRechargeTv.setOnClickListener(this);
        // The launching intent is expected to carry all four string extras. accountHeadimg in
        // particular must be non-null, because isEmpty is called on it below.
        accountMoney = getIntent().getExtras().getString("account_money_value");
        accountHeadimg = getIntent().getExtras().getString("account_money_head");
        accountMobile = getIntent().getExtras().getString("account_money_mobile");
        accountGrade = getIntent().getExtras().getString("account_money_grade");

        // An empty head-image URL skips the loader, leaving mHeadIv as the layout defines it.
        if (!accountHeadimg.isEmpty()) {
            QushanApplication.imageLoader.displayImage(accountHeadimg,
                    mHeadIv, QushanApplication.options);
        }
        // The balance is shown as the rmb string resource followed by convert2dot of the raw text,
        // the same format the receiver uses on each update.
        mMoneyValueTv.setText(getResources().getString(R.string.rmb)+DoubleUtil.convert2dot(accountMoney));
        mMobileTv.setText(accountMobile);
        mLevelTv.setText(accountGrade);
        // Registration comes after the views and accountMoney are set, so an early broadcast
        // cannot touch unset fields. Because it lasts until onDestroy, updates also arrive while a
        // screen started from here is in front.
        IntentFilter filter = new IntentFilter();
		filter.addAction(UPDATE_DATA_RECEIVER);
		registerReceiver(receiver, filter);
    }

    @Override
    public void onClick(View v) {
        // Every row except the back button opens another screen on top. Back simply finishes this
        // one.
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.recharge_tv:
                Intent intent = new Intent(this, RechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.look_record_rl:
                Intent topUpRecordIntent = new Intent(this, TopUpRecordActivity.class);
                startActivity(topUpRecordIntent);
                break;
            case R.id.expense_rl:
                Intent expenseRecordIntent = new Intent(this, ExpenseRecordActivity.class);
                startActivity(expenseRecordIntent);
                break;
            case R.id.member_luzhu_rl:
            	// Both membership rows open HtmlWebViewActivity. They differ only in the URL
            	// constant passed as "html_string" and the title passed as "html_title".
            	Intent creditRuleIntent = new Intent(this, HtmlWebViewActivity.class);
    			creditRuleIntent.putExtra("html_string", UrlConstant.CREDIT_RULE_URL);
    			creditRuleIntent.putExtra("html_title", "会员露珠");
    			startActivity(creditRuleIntent);
                break;
            case R.id.member_grade_rl:
            	Intent levelRuleIntent = new Intent(this, HtmlWebViewActivity.class);
    			levelRuleIntent.putExtra("html_string", UrlConstant.LEVEL_RULE_URL);
    			levelRuleIntent.putExtra("html_title", "等级权益");
    			startActivity(levelRuleIntent);
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// This matches the registerReceiver call in onCreate. Without it the receiver, which holds
    	// this activity's views, would stay registered after the activity is destroyed.
    	unregisterReceiver(receiver);
    }
}
