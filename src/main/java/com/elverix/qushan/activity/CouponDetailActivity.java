/*
 * Shows one of the member's coupons in detail. onCreate reads the coupon id, its Backtype and its
 * status from the intent and calls getCouponDetail, which fetches the coupon from the server. A
 * reply that parses is stored in mCouponDetailInfo, and a handler message then runs initView.
 * initView styles the card by status, gettype and Backtype, fills in the amount, limit text,
 * validity dates and count, and loads the coupon description into a WebView. The buy button sends
 * two broadcasts and closes the screen.
 */
package com.elverix.qushan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.info.myCoupon.CouponDetailInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HelpUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.util.TimeUtil;
import com.elverix.qushan.util.WebviewUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class CouponDetailActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout all_rl;
	private ImageView mBackIv;
	private WebView mHtmlWebview;
	private Button go_buy_bt;
	private TextView mNumTv;

	private RelativeLayout mCouponDetailAllLy;
	private LinearLayout mDiscountCouponLy;
	private LinearLayout mMoneyCouponLy;
	private LinearLayout mTimeLy;
	private TextView mStateTv;
	private ImageView mStatusIv;
	private ImageView mIsnewImg;
	private TextView mDiscountTv;
	private TextView mMoneyTv;
	private TextView mHintTv;
	private TextView mStartTimeTv;
	private TextView mEndTimeTv;


	private String id = "";
	/**
	 * Backtype picks the value layout: 0 and 2 show the money layout, 1 the discount layout. It
	 * and status must be present in the extras, since initView calls equals on them.
	 */
	private String Backtype = "";
	/**
	 * status 0 gives a coloured card with no stamp. 1 and 2 give a grey card with the
	 * item_coupon_used or item_coupon_past stamp. Any other value leaves the card background as
	 * the layout file sets it.
	 */
	private String status = "";

	/**
	 * Null until the detail reply parses. initView reads it without checks, so initView must only
	 * run from the handler after that.
	 */
	private CouponDetailInfo mCouponDetailInfo;

	private static final int INIT_REQUEST_SUCCESS = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_coupon_detail);

		mBackIv = (ImageView)findViewById(R.id.back_iv);
		mNumTv = (TextView)findViewById(R.id.num_tv);
		mHtmlWebview = (WebView)findViewById(R.id.html_webview);
		all_rl = (RelativeLayout)findViewById(R.id.all_rl);
		go_buy_bt = (Button)findViewById(R.id.go_buy_bt);


		mCouponDetailAllLy = (RelativeLayout)findViewById(R.id.all_ly);
		mDiscountCouponLy = (LinearLayout)findViewById(R.id.discount_coupon_ly);
		mMoneyCouponLy = (LinearLayout)findViewById(R.id.money_coupon_ly);
		mTimeLy = (LinearLayout)findViewById(R.id.time_ly);
		mStateTv = (TextView)findViewById(R.id.state_tv);
		mStatusIv = (ImageView)findViewById(R.id.status_iv);
		mIsnewImg = (ImageView)findViewById(R.id.isnew_img);
		mDiscountTv = (TextView)findViewById(R.id.discount_tv);
		mMoneyTv = (TextView)findViewById(R.id.money_tv);
		mHintTv = (TextView)findViewById(R.id.hint_tv);
		mStartTimeTv = (TextView)findViewById(R.id.start_time_tv);
		mEndTimeTv = (TextView)findViewById(R.id.end_time_tv);

		mBackIv.setOnClickListener(this);
		go_buy_bt.setOnClickListener(this);

		id = getIntent().getExtras().getString("coupon_id");
		Backtype = getIntent().getExtras().getString("coupon_Backtype");
		status = getIntent().getExtras().getString("coupon_status");
		getCouponDetail();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.back_iv:
			finish();
			break;
		case R.id.go_buy_bt:
			Intent intentFinish = new Intent();
			// Two broadcasts go out in this order, finish_activity first and go_buy second, before
			// this screen closes itself; what they do is up to their receivers.
			intentFinish.setAction("finish_activity");
			sendBroadcast(intentFinish);

			Intent intent = new Intent();
			intent.setAction("go_buy");
			sendBroadcast(intent);
			finish();
			break;
		}	
	}

	private void initView(){
		// all_rl is only made visible here, once the data has arrived.
		all_rl.setVisibility(View.VISIBLE);
		if (status.equals("0")) {
			// With status 0, gettype 8 gets the red card whatever Backtype is. Other gettypes are
			// coloured by Backtype: yellow for 0 and 2, green for 1.
			if (!mCouponDetailInfo.getCoupon().getGettype().equals("8")) {
				if (Backtype.equals("0")) {
					mCouponDetailAllLy.setBackgroundResource(R.mipmap.item_coupon_yellow);
				}else if (Backtype.equals("1")) {
					mCouponDetailAllLy.setBackgroundResource(R.mipmap.item_coupon_green);
				}else if (Backtype.equals("2")) {
					mCouponDetailAllLy.setBackgroundResource(R.mipmap.item_coupon_yellow);
				}
			}else {
				mCouponDetailAllLy.setBackgroundResource(R.mipmap.item_coupon_red);
			}
			mStatusIv.setVisibility(View.GONE);
		}else if (status.equals("1")) {
			mCouponDetailAllLy.setBackgroundResource(R.mipmap.item_coupon_gray);
			mStatusIv.setImageResource(R.mipmap.item_coupon_used);
			mStatusIv.setVisibility(View.VISIBLE);
		}else if (status.equals("2")) {
			mCouponDetailAllLy.setBackgroundResource(R.mipmap.item_coupon_gray);
			mStatusIv.setImageResource(R.mipmap.item_coupon_past);
			mStatusIv.setVisibility(View.VISIBLE);
		}

		if (mCouponDetailInfo.getCoupon().getIsnew() == 0) {
			mIsnewImg.setVisibility(View.GONE);
		}else {
			mIsnewImg.setVisibility(View.VISIBLE);
		}

		// Backtypes 0 and 1 format the amount with HelpUtil.getNum2, and 2 uses HelpUtil.getNum. A
		// Backtype outside 0 to 2 leaves both layouts as the layout file sets them.
		if (Backtype.equals("0")) {
			mMoneyTv.setText(HelpUtil.getNum2(mCouponDetailInfo.getCoupon().get_backmoney()));
			mMoneyCouponLy.setVisibility(View.VISIBLE);
			mDiscountCouponLy.setVisibility(View.GONE);
		}else if (Backtype.equals("1")) {
			mDiscountTv.setText(HelpUtil.getNum2(mCouponDetailInfo.getCoupon().get_backmoney()));
			mMoneyCouponLy.setVisibility(View.GONE);
			mDiscountCouponLy.setVisibility(View.VISIBLE);
		}else if (Backtype.equals("2")) {
			mMoneyTv.setText(HelpUtil.getNum(mCouponDetailInfo.getCoupon().get_backmoney()));
			mMoneyCouponLy.setVisibility(View.VISIBLE);
			mDiscountCouponLy.setVisibility(View.GONE);
		}

		mHintTv.setText(mCouponDetailInfo.getCoupon().getLimitstr());

		// With timelimit 0, the dates show only when timedays is a non-empty value other than 0;
		// otherwise the state text shows in their place. Any other timelimit always shows the
		// dates.
		if (mCouponDetailInfo.getCoupon().getTimelimit().equals("0")) {
			if (mCouponDetailInfo.getCoupon().getTimedays()!= null && !mCouponDetailInfo.getCoupon().getTimedays().isEmpty() && !mCouponDetailInfo.getCoupon().getTimedays().equals("0")) {
				mTimeLy.setVisibility(View.VISIBLE);
				mStateTv.setVisibility(View.GONE);

				// Appending "000" to the timestamp string multiplies it by 1000 before
				// TimeUtil.getYMD reads it; for example, 1600000000 becomes 1600000000000.
				mStartTimeTv.setText(TimeUtil.getYMD(mCouponDetailInfo.getCoupon().getTimestart()+"000"));
				mEndTimeTv.setText(TimeUtil.getYMD(mCouponDetailInfo.getCoupon().getTimeend()+"000"));
			}else {
				mTimeLy.setVisibility(View.GONE);
				mStateTv.setVisibility(View.VISIBLE);
			}
		}else {
			mTimeLy.setVisibility(View.VISIBLE);
			mStateTv.setVisibility(View.GONE);

			mStartTimeTv.setText(TimeUtil.getYMD(mCouponDetailInfo.getCoupon().getTimestart()+"000"));
			mEndTimeTv.setText(TimeUtil.getYMD(mCouponDetailInfo.getCoupon().getTimeend()+"000"));
		}
		mNumTv.setText(String.valueOf(mCouponDetailInfo.getNum()));

		// The coupon's desc text is handed to WebviewUtil to be rendered in the WebView.
		WebviewUtil.contentWebView(mCouponDetailInfo.getCoupon().getDesc(), mHtmlWebview,context);
	}

	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_REQUEST_SUCCESS:
				initView();
				break;
			}
		};
	};

	/**
	 * The request sends only the coupon id. The shared client's headers are set first, so the call
	 * carries the current member's user id and token.
	 */
	private void getCouponDetail(){
		try {
			if (HttpUtil.haveInternet(context)) {
				RequestParams params = new RequestParams();
				params.put("id", id);

				QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
				QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
				DialogUtil.showHubWaitDialog(context,"加载中...");
				QushanApplication.client.get(context, "https://api.example/Member/my_coupon_detail", params, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							DialogUtil.hideHubWaitDialog();
							JSONObject obj = new JSONObject(content);
							// Here an error reply is recognised by a "message" key, which is
							// toasted. Anything else is parsed as the detail and reaches initView
							// through the handler.
							if (obj.has("message")) {
								LogUtil.showToast(obj.getString("message"));
							}else {
								mCouponDetailInfo = GsonUtil.stringToClass(CouponDetailInfo.class, content);
								handler.obtainMessage(INIT_REQUEST_SUCCESS).sendToTarget();
							}

						} catch (Exception e) {
							// A reply that fails to parse only closes the dialog, so all_rl keeps
							// its starting state and no message is shown.
							DialogUtil.hideHubWaitDialog();
						}
					}
					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						DialogUtil.hideHubWaitDialog();
					}
				});

			}else {
				LogUtil.showTost(R.string.http_no_net);
			}
		} catch (Exception e) {
			// Exceptions thrown while preparing or sending the request are toasted as their text.
			LogUtil.showTost(e.toString());
		}
	}


}
