/*
 * Shows the payment options for one order and carries the chosen payment through to the
 * order-state screen. onCreate binds the views, registers the result receiver and reads
 * "order_id"; initPay then GETs Order/pay, and the handler's INIT_REQUEST_SUCCESS branch fills in
 * the order number and price and shows the rows for available methods. Picking a row stores a
 * token in payMethod and checks one box through setBoxStatus. Confirming "weixin" runs orderPay,
 * whose prepay data goes to WechatPay; a later RECEIVER broadcast calls PayComplete. Confirming
 * "credit" calls PayComplete at once, which opens OrderStateActivity and finishes.
 */
package com.elverix.qushan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.info.orderSure.PayMethodInfo;
import com.elverix.qushan.info.orderSure.PayResultInfp;
import com.elverix.qushan.info.orderSure.WechatPayInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.util.WeChatUtil;
import com.elverix.qushan.util.WechatPay;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class PayMethodActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBackIv;
	private TextView mOrderNumberTv;
	private TextView mOrderMoneyTv;
	private TextView mSurePayBt;
	private LinearLayout mCreditHintLy;
	private RelativeLayout mCreditRl;
	private RelativeLayout mAlipayRl;
	private RelativeLayout mWechatRl;
	private RelativeLayout mUnionRl;
	private CheckBox mCreditCb;
	private CheckBox mAlipayCb;
	private CheckBox mWechatCb;
	private CheckBox mUnionCb;
	
	/**
	 * Null until initPay's success callback parses the response; the handler and the credit-row
	 * clicks read it afterwards.
	 */
	private PayMethodInfo mPayMethodInfo;
	private PayResultInfp mPayResultInfp;
	private WechatPayInfo mWechatPayInfo;
	/**
	 * Handler message codes: initial load parsed, prepay data ready to launch, and payment-result
	 * broadcast received.
	 */
	private static final int INIT_REQUEST_SUCCESS = 0;
	private static final int START_PAY_WX = 1;
	private static final int REQUEST_PAY_WX = 2;
	/**
	 * Action registered in findViewById; a broadcast with it reports the end of the weixin payment
	 * and triggers PayComplete via the handler.
	 */
	public static final String RECEIVER = "UseWeChatPayActivity";
	private String orderId = "";
	/**
	 * Empty means no method picked yet; otherwise one of "credit", "zhifubao", "weixin" or
	 * "union", sent as the "type" parameter.
	 */
	private String payMethod = "";
	/**
	 * Set from the "errCode" extra of each result broadcast.
	 */
	private String errCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_method);
		
		findViewById();
		initData();
	}

	/**
	 * Besides binding views and routing every row and checkbox click to onClick, registers the
	 * receiver here; onDestroy unregisters it, so the two must stay paired.
	 */
	private void findViewById() {
		mBackIv = (ImageView)findViewById(R.id.back_iv);
		mOrderNumberTv = (TextView)findViewById(R.id.order_number_tv);
		mOrderMoneyTv = (TextView)findViewById(R.id.order_money_tv);
		mSurePayBt = (TextView)findViewById(R.id.sure_pay_bt);
		mCreditHintLy = (LinearLayout)findViewById(R.id.credit_hint_ly);
		mCreditRl = (RelativeLayout)findViewById(R.id.credit_rl);
		mAlipayRl = (RelativeLayout)findViewById(R.id.alipay_rl);
		mWechatRl = (RelativeLayout)findViewById(R.id.wechat_rl);
		mUnionRl = (RelativeLayout)findViewById(R.id.union_rl);
		mCreditCb = (CheckBox)findViewById(R.id.credit_cb);
		mAlipayCb = (CheckBox)findViewById(R.id.alipay_cb);
		mWechatCb = (CheckBox)findViewById(R.id.wechat_cb);
		mUnionCb = (CheckBox)findViewById(R.id.union_cb);
		mBackIv.setOnClickListener(this);
		mSurePayBt.setOnClickListener(this);
		mCreditRl.setOnClickListener(this);
		mAlipayRl.setOnClickListener(this);
		mWechatRl.setOnClickListener(this);
		mUnionRl.setOnClickListener(this);
		mCreditCb.setOnClickListener(this);
		mAlipayCb.setOnClickListener(this);
		mWechatCb.setOnClickListener(this);
		mUnionCb.setOnClickListener(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(RECEIVER);
		registerReceiver(receiver, filter);
	}

	private void initData() {
		// Assumes the launching intent carries extras with "order_id"; without extras getExtras
		// returns null and this line throws.
		orderId = getIntent().getExtras().getString("order_id");
		initPay();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.sure_pay_bt:
			// Confirm with nothing chosen only shows a toast and sends no request.
			if (payMethod.isEmpty()) {
				LogUtil.showTost("请选择支付方式");
			} else {
				if (payMethod.contains("weixin")) {
					// Checks that the weixin app is installed before asking the server for prepay
					// data.
					if (WeChatUtil.isWeixinAvilible(context)) {
						orderPay();
					} else {
						LogUtil.showTost("暂未安装微信");
					}
				} else if (payMethod.contains("credit")) {
					PayComplete();
				}
			}
			break;
		case R.id.credit_rl:
			// Credit can be chosen only when the balance covers the price: current "30.5" against
			// price "28" selects credit, while "20" leaves the selection unchanged.
			if (Double.valueOf(mPayMethodInfo.getCredit().getCurrent()) >= Double.valueOf(mPayMethodInfo.getOrder().getPrice())) {
				payMethod = "credit";
				setBoxStatus(0);
			}
			break;
		case R.id.credit_cb:
			if (Double.valueOf(mPayMethodInfo.getCredit().getCurrent()) >= Double.valueOf(mPayMethodInfo.getOrder().getPrice())) {
				payMethod = "credit";
				setBoxStatus(0);
			}
			break;
		// The remaining methods are selectable with no condition; row and checkbox clicks do the
		// same thing.
		case R.id.alipay_rl:
			payMethod = "zhifubao";
			setBoxStatus(1);
			break;
		case R.id.alipay_cb:
			payMethod = "zhifubao";
			setBoxStatus(1);
			break;
		case R.id.wechat_rl:
			payMethod = "weixin";
			setBoxStatus(2);
			break;
		case R.id.wechat_cb:
			payMethod = "weixin";
			setBoxStatus(2);
			break;
		case R.id.union_rl:
			payMethod = "union";
			setBoxStatus(3);
			break;
		case R.id.union_cb:
			payMethod = "union";
			setBoxStatus(3);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	/**
	 * Position indexes the array below: 0 credit, 1 zhifubao, 2 weixin, 3 union, matching the
	 * calls in onClick.
	 */
	private void setBoxStatus(int position) {
		CheckBox[] boxArray = {mCreditCb, mAlipayCb, mWechatCb, mUnionCb}; //数组里边是子对象就好了
		for (int i = 0; i < boxArray.length; i++){
			boxArray[i].setChecked(false);  //全部设为false
			boxArray[i].setEnabled(true);
		}
		// 选中项不可再点
		boxArray[position].setChecked(true);
		// Disabling the checked box stops a second tap from toggling it off, so exactly one box
		// stays checked.
		boxArray[position].setEnabled(false);
	}

	/**
	 * Created on the main thread, so the HTTP callbacks post here before touching views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_REQUEST_SUCCESS:
				mOrderNumberTv.setText(mPayMethodInfo.getOrder().getOrdersn());
				mOrderMoneyTv.setText(getResources().getString(R.string.rmb) + mPayMethodInfo.getOrder().getPrice());
				// The credit row appears only when the server flags credit as available; the hint
				// shows when the balance is below the price.
				if (mPayMethodInfo.getCredit().isSuccess()) {
					mCreditRl.setVisibility(View.VISIBLE);
					if (Double.valueOf(mPayMethodInfo.getCredit().getCurrent()) >= Double.valueOf(mPayMethodInfo.getOrder().getPrice())) {
						mCreditHintLy.setVisibility(View.GONE);
					} else {
						mCreditHintLy.setVisibility(View.VISIBLE);
					}
				} else {
					mCreditRl.setVisibility(View.GONE);
				}
				// The other rows are only updated when the price is above zero; for a zero price
				// they keep their layout visibility.
				if (Double.valueOf(mPayMethodInfo.getOrder().getPrice()) > 0) {
					if (mPayMethodInfo.getAlipay().isSuccess()) {
						mAlipayRl.setVisibility(View.VISIBLE);
					} else {
						mAlipayRl.setVisibility(View.GONE);
					}
					if (mPayMethodInfo.getWechat().isSuccess()) {
						mWechatRl.setVisibility(View.VISIBLE);
					} else {
						mWechatRl.setVisibility(View.GONE);
					}
					if (mPayMethodInfo.getUnionpay().isSuccess()) {
						mUnionRl.setVisibility(View.VISIBLE);
					} else {
						mUnionRl.setVisibility(View.GONE);
					}
				}
				break;
			case START_PAY_WX:
				// Launches the weixin payment with the prepay data that orderPay stored.
				WechatPay weiXinPay = new WechatPay();
				weiXinPay.pay(mWechatPayInfo);
				break;
			case REQUEST_PAY_WX:
				// Reached only after a RECEIVER broadcast; it asks the server to confirm the
				// payment.
				PayComplete();
				break;
			default:
				break;
			}
		}
	};
	
	private void initPay() {
		try {
			if (HttpUtil.haveInternet(context)) {
				RequestParams params = new RequestParams();
				params.put("orderid", orderId);
				// Headers are added to the shared application client, so they also accompany its
				// later requests.
				QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty()? "" : MemberUtil.getMemberInfo(context).getUserId());
				QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty()? "" : MemberUtil.getMemberInfo(context).getToken());
				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client.get(context, "https://api.example/Order/pay", params, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							// Closing the wait dialog first covers both branches; the catch closes
							// it too when parsing fails.
							DialogUtil.hideHubWaitDialog();
							JSONObject obj = new JSONObject(content);
							// A body containing "status" is an error whose "message" is shown; any
							// other body is the PayMethodInfo itself.
							if(obj.has("status")) {
								LogUtil.showToast(obj.getString("message"));
							} else {
								mPayMethodInfo = GsonUtil.stringToClass(PayMethodInfo.class, content);
								handler.obtainMessage(INIT_REQUEST_SUCCESS).sendToTarget();
							}
						} catch (Exception e) {
							DialogUtil.hideHubWaitDialog();
						}
					}
					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						DialogUtil.hideHubWaitDialog();
					}});
			} else {
				// Without a network connection no request is sent.
				LogUtil.showTost(R.string.http_no_net);
			}
		} catch (Exception error) {
			LogUtil.showTost(error.toString());
		}
	}
	
	/**
	 * Same endpoint as initPay but POSTed with the chosen "type"; the reply holds prepay data for
	 * the weixin payment.
	 */
	private void orderPay() {
		try {
			if (HttpUtil.haveInternet(context)) {
				RequestParams params = new RequestParams();
				params.put("orderid", orderId);
				params.put("type", payMethod);
				QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty()? "" : MemberUtil.getMemberInfo(context).getUserId());
				QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty()? "" : MemberUtil.getMemberInfo(context).getToken());
				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client.post(context, "https://api.example/Order/pay", params, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							DialogUtil.hideHubWaitDialog();
							JSONObject obj = new JSONObject(content);
							if(obj.has("status")) {
								LogUtil.showToast(obj.getString("message"));
							} else {
								mWechatPayInfo = GsonUtil.stringToClass(WechatPayInfo.class, content);
								// package and prepayid are copied from the raw JSON; prepayid
								// arrives as an object keyed "0", so {"prepayid":{"0":"abc"}}
								// yields "abc".
								mWechatPayInfo.setPackage(obj.getString("package"));
								mWechatPayInfo.setPrepayid(obj.getJSONObject("prepayid").getString("0"));
								handler.obtainMessage(START_PAY_WX).sendToTarget();
							}
						} catch (Exception e) {
							DialogUtil.hideHubWaitDialog();
						}
					}
					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						DialogUtil.hideHubWaitDialog();
					}});
			} else {
				LogUtil.showTost(R.string.http_no_net);
			}
		} catch (Exception error) {
			LogUtil.showTost(error.toString());
		}
	}
	
	/**
	 * Both outcomes open OrderStateActivity for this order and finish this screen; only
	 * "order_state_from" and the result object differ.
	 */
	private void PayComplete() {
		try {
			if (HttpUtil.haveInternet(context)) {
				RequestParams params = new RequestParams();
				params.put("orderid", orderId);
				params.put("type", payMethod);
				QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty()? "" : MemberUtil.getMemberInfo(context).getUserId());
				QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty()? "" : MemberUtil.getMemberInfo(context).getToken());
				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client.post(context, "https://api.example/Order/pay_complete", params, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							DialogUtil.hideHubWaitDialog();
							JSONObject obj = new JSONObject(content);
							// A "status" key means the completion failed; the state screen opens
							// in its "PayFailure" mode.
							if(obj.has("status")) {
								Intent intent = new Intent(PayMethodActivity.this, OrderStateActivity.class);
								intent.putExtra("order_state_id", orderId);
								intent.putExtra("order_state_from", "PayFailure");
								// A payment label is added only for weixin and credit.
								if (payMethod.equals("weixin")) {
									intent.putExtra("order_state_pay_method", "微信支付");
								} else if (payMethod.equals("credit")) {
									intent.putExtra("order_state_pay_method", "余额支付");
								}
								PayMethodActivity.this.startActivity(intent);
								PayMethodActivity.this.finish();
							} else {
								mPayResultInfp = GsonUtil.stringToClass(PayResultInfp.class, content);
								// Only a "success" result navigates; any other result leaves this
								// screen open with no message.
								if (mPayResultInfp.getResult().equals("success")) {
									Intent intent = new Intent(PayMethodActivity.this, OrderStateActivity.class);
									intent.putExtra("order_state_id", orderId);
									intent.putExtra("order_state_from", "PayMethodActivity");
									intent.putExtra("order_state_obj", mPayResultInfp);
									if (payMethod.equals("weixin")) {
										intent.putExtra("order_state_pay_method", "微信支付");
									} else if (payMethod.equals("credit")) {
										intent.putExtra("order_state_pay_method", "余额支付");
									}
									PayMethodActivity.this.startActivity(intent);
									PayMethodActivity.this.finish();
								}
							}
						} catch (Exception e) {
							DialogUtil.hideHubWaitDialog();
						}
					}
					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						DialogUtil.hideHubWaitDialog();
					}});
			} else {
				LogUtil.showTost(R.string.http_no_net);
			}
		} catch (Exception error) {
			LogUtil.showTost(error.toString());
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mContext, Intent intent) {
			if (intent.getAction().equals(RECEIVER)) {
				// Assumes the broadcast carries extras; the result is handled on the main thread
				// through the handler.
				errCode = intent.getExtras().getString("errCode");
				handler.obtainMessage(REQUEST_PAY_WX).sendToTarget();
			}
		}
	};
}
