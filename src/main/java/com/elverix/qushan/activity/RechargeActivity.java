/*
 * Drives a wallet top-up screen with two tabs. The payment tab takes an amount, optionally spends
 * luzhu credits against it, and pays through WeChat. The card tab redeems a card number and
 * password. On create it registers a receiver for the WeChat result broadcast and fetches recharge
 * settings; the settings reach the views through the handler, which shows or hides the credit row.
 * The two text watchers, the click handler and the network callbacks share fields such as
 * rechargeMoney, payType, payMethod and mRechargeInfo. The credit watcher reads mRechargeInfo, so
 * it relies on initRecharge having succeeded first.
 */
package com.elverix.qushan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.info.recharge.RechargeCardInfo;
import com.elverix.qushan.info.recharge.RechargeInfo;
import com.elverix.qushan.info.recharge.RechargeWechatPayInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.DoubleUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.util.WechatPay;
import com.elverix.qushan.view.MyEditText;
import com.elverix.qushan.view.dialog.SureDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 充值
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackIv;
    private TextView mRechargeSureTv;
    /**
     * Parsed from the GET reply in initRecharge. Read by the INIT_REQUEST_SUCCESS case and by
     * luZhuWatcher for the available credit count and the per-credit rate.
     */
    private RechargeInfo mRechargeInfo;
    /**
     * Filled by getWeChatpay before START_PAY_WX is sent, so the handler always finds it populated
     * when it starts payment.
     */
    private RechargeWechatPayInfo mWechatPayInfo;
    /**
     * Stays empty until a payment row or checkbox is tapped; the confirm button refuses to proceed
     * while it is empty.
     */
    private String payMethod = "";
    private MyEditText mRechargeMoneyEt;
    private MyEditText mCardNoEt;
    private MyEditText mCardPasswordEt;
    private EditText mUseLuzhuEt;
    private TextView mPayMoneyTv;
    private TextView mBirthdayPriceTv;
    private TextView mCouponPriceTv;
    private TextView mRechargeTabLineTv;
    private TextView mRechargeTabMoneyTv;
    private TextView mDeductTotalTv;
    private TextView mDeductTv;
    private ScrollView recharge_tab_line_sv;
    private LinearLayout recharge_tab_money_ly;
    private RelativeLayout mLuzhuRl, mAlipayRl, mWechatRl, mUnionRl;
    private CheckBox mAlipayCb, mWechatCb, mUnionCb;
    /**
     * Whole credits last typed into the credit field, truncated from a decimal parse; reset to 0
     * when the field is emptied.
     */
    private int LuzhuNum = 0;
    /**
     * Last amount accepted by textWatcher, or 0 when the amount field is empty. It is the money
     * sent with the order, the base of the credit deduction and the value put in the
     * account-update broadcast.
     */
    private double rechargeMoney = 0;
    /**
     * "1" selects the online payment tab and "2" the card tab; onClick switches it and the confirm
     * branch reads it.
     */
    private String payType = "1";
    private int errCode = 0;
    /**
     * Broadcast action the receiver filters on; public so other classes can send results to this
     * screen.
     */
    public static final String RECEIVER = "UseWeChatPayActivity";
    /**
     * Handler message codes: START_PAY_WX launches WeChat pay, and REQUEST_PAY_WX shows the
     * success dialog after the receiver sees code 0.
     */
    private final static int REQUEST_PAY_WX = 2;
    private final static int START_PAY_WX = 1;
    /**
     * Listens for the WeChat pay result broadcast. It is registered in onCreate and unregistered
     * in onDestroy, so it lives only as long as this activity.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            if (intent.getAction().equals(RECEIVER)) {
                errCode = intent.getExtras().getInt("errCode");
                // WeChat pay result codes: 0 success, -1 error, -2 cancelled by user
                if (errCode == 0) {
                    // Success is handed to the handler rather than shown here, so the dialog is
                    // built by the same handler that owns the other UI steps.
                    handler.obtainMessage(REQUEST_PAY_WX).sendToTarget();
                } else if (errCode == -1) {
                    LogUtil.showToast("支付异常");
                } else if (errCode == -2) {
                    LogUtil.showToast("已取消支付");
                }
            }
        }
    };
    /**
     * INIT_REQUEST_SUCCESS is posted after the recharge settings parse. SURE_CODE is passed to
     * SureDialog together with the handler and is handled below by broadcasting the new amount.
     */
    public static final int INIT_REQUEST_SUCCESS = 0;
    public static final int SURE_CODE = 101;
    /**
     * Created without an explicit Looper, so it binds to the looper of the thread constructing the
     * activity, the main thread. The network callbacks and the receiver funnel their view updates
     * through it.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_REQUEST_SUCCESS:
                    // The credit row appears only when the server allows a deduction. Example:
                    // deductcredit "200" with a rate of 0.01 gives 200 × 0.01 = 2.0, which is
                    // formatted by convert2dot into the label.
                    if (mRechargeInfo.getDeductmoney() > 0) {
                        mLuzhuRl.setVisibility(View.VISIBLE);
                        mDeductTv.setText("个露珠抵用" + DoubleUtil.convert2dot(Integer.valueOf(mRechargeInfo.getDeductcredit()) * mRechargeInfo.getDeduct_credittomoney()) + "现金");
                        mDeductTotalTv.setText("露珠(" + mRechargeInfo.getDeductcredit() + ")");
                        // The hint shows how many credits are available; an empty field is treated
                        // as zero credits both here and at confirm time.
                        mUseLuzhuEt.setHint(mRechargeInfo.getDeductcredit());
                    } else {
                        mLuzhuRl.setVisibility(View.GONE);
                    }
                    break;
                case START_PAY_WX:
                    // Uses mWechatPayInfo, which was completed with the package and prepay id just
                    // before this message was sent.
                    WechatPay weiXinPay = new WechatPay();
                    weiXinPay.pay(mWechatPayInfo);
                    break;
                case REQUEST_PAY_WX:
                    // Not cancelable by an outside touch, so the user must confirm. The dialog
                    // receives the handler and SURE_CODE.
                    SureDialog mSureDialog = new SureDialog(context, "支付成功!", handler, false, SURE_CODE);
                    mSureDialog.setCanceledOnTouchOutside(false);
                    mSureDialog.show();
                    break;
                case SURE_CODE:
                    // Tells the account screen about the top-up, carrying rechargeMoney as
                    // rechargeValue. setPackage limits delivery to this app.
                    Intent intent = new Intent();
                    intent.putExtra("rechargeValue", rechargeMoney);
                    intent.setAction("updateData.MyAccountMoneyActivity");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // Registered before the views and the first request so the WeChat result can be caught
        // however early it arrives.
        IntentFilter filter = new IntentFilter();
        filter.addAction(RECEIVER);
        // From API 33 (TIRAMISU) a receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        // initView must come before initRecharge, because the settings reply writes into views
        // that initView looks up.
        initView();
        initRecharge();
    }

    @Override
    public void onClick(View v) {
        // Each payment row and its checkbox share one branch, so tapping either selects the same
        // method and updates the boxes identically.
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.alipay_rl:
                payMethod = "zhifubao";
                setBoxStatus(0);
                break;
            case R.id.alipay_cb:
                payMethod = "zhifubao";
                setBoxStatus(0);
                break;
            case R.id.wechat_rl:
                payMethod = "weixin";
                setBoxStatus(1);
                break;
            case R.id.wechat_cb:
                payMethod = "weixin";
                setBoxStatus(1);
                break;
            case R.id.union_rl:
                payMethod = "union";
                setBoxStatus(2);
                break;
            case R.id.union_cb:
                payMethod = "union";
                setBoxStatus(2);
                break;
            // Switching tabs swaps the left and right background drawables and text colours and
            // shows only the matching panel. Fields typed on the other tab keep their text.
            case R.id.recharge_tab_line_tv:
                payType = "1";
                mRechargeTabLineTv.setBackgroundResource(R.drawable.bg_gray_rect_circle_left);
                mRechargeTabMoneyTv.setBackgroundResource(R.drawable.bg_gray_rect_circle_line_right);
                mRechargeTabLineTv.setTextColor(getResources().getColor(R.color.color_white));
                mRechargeTabMoneyTv.setTextColor(getResources().getColor(R.color.activity_title));
                recharge_tab_money_ly.setVisibility(View.GONE);
                recharge_tab_line_sv.setVisibility(View.VISIBLE);
                break;
            case R.id.recharge_tab_money_tv:
                payType = "2";
                mRechargeTabLineTv.setBackgroundResource(R.drawable.bg_gray_rect_circle_line_left);
                mRechargeTabMoneyTv.setBackgroundResource(R.drawable.bg_gray_rect_circle_right);
                mRechargeTabLineTv.setTextColor(getResources().getColor(R.color.activity_title));
                mRechargeTabMoneyTv.setTextColor(getResources().getColor(R.color.color_white));
                recharge_tab_line_sv.setVisibility(View.GONE);
                recharge_tab_money_ly.setVisibility(View.VISIBLE);
                break;
            case R.id.recharge_sure_tv:
                // Online payment branch: checks the method first, then the shown pay total, then
                // builds the order fields.
                if (payType.equals("1")) {
                    String mPayMoneyValue = mPayMoneyTv.getText().toString().trim();
                    if (payMethod.isEmpty())
                        LogUtil.showToast("请选择支付方式");
                    else if (Double.valueOf(mPayMoneyValue) < 0)
                        LogUtil.showToast("填写信息有误");
                    else {
                        // The amount sent is rechargeMoney, the value parsed by textWatcher, not
                        // the text of the pay total.
                        String money = String.valueOf(rechargeMoney);
                        String type = "weixin";
                        String couponid = "";
                        String deduct;
                        // Credit fields mapping: empty gives deduct "0" and credit "0"; "30" gives
                        // deduct "1" and credit "30"; "0" gives deduct "0" and credit "0".
                        String deduct_credit = mUseLuzhuEt.getText().toString();
                        if (deduct_credit.isEmpty()) {
                            deduct = "0";
                            deduct_credit = "0";
                        } else {
                            int LuzhuNum = Integer.valueOf(deduct_credit);
                            if (LuzhuNum > 0) {
                                deduct = "1";
                            } else {
                                deduct = "0";
                                deduct_credit = "0";
                            }
                        }
                        getWeChatpay(money, type, couponid, deduct, deduct_credit);
                    }
                } else if (payType.equals("2")) {
                    // Card branch: both fields are trimmed and must be non-empty before the card
                    // request is made.
                    String cardNo = mCardNoEt.getText().toString().trim();
                    String cardPassword = mCardPasswordEt.getText().toString().trim();
                    if (cardNo.isEmpty())
                        LogUtil.showToast("请填写卡号");
                    else if (cardPassword.isEmpty())
                        LogUtil.showToast("请填写卡密");
                    else
                        rechargeCard(cardNo, cardPassword);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; Android reports a leaked receiver if an
        // activity is destroyed while one is still registered.
        unregisterReceiver(receiver);
    }

    /**
     * Looks up every view and attaches the listeners. It must run before anything reads the view
     * fields.
     */
    private void initView() {
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mRechargeSureTv = (TextView) findViewById(R.id.recharge_sure_tv);
        mRechargeMoneyEt = (MyEditText) findViewById(R.id.recharge_money_et);
        mCardNoEt = (MyEditText) findViewById(R.id.card_no_et);
        mCardPasswordEt = (MyEditText) findViewById(R.id.card_password_et);
        mUseLuzhuEt = (EditText) findViewById(R.id.use_luzhu_et);
        mRechargeTabLineTv = (TextView) findViewById(R.id.recharge_tab_line_tv);
        mRechargeTabMoneyTv = (TextView) findViewById(R.id.recharge_tab_money_tv);
        mDeductTotalTv = (TextView) findViewById(R.id.deduct_total_tv);
        mPayMoneyTv = (TextView) findViewById(R.id.pay_money_tv);
        mBirthdayPriceTv = (TextView) findViewById(R.id.birthday_price_tv);
        mCouponPriceTv = (TextView) findViewById(R.id.coupon_price_tv);
        mDeductTv = (TextView) findViewById(R.id.deduct_tv);
        recharge_tab_line_sv = (ScrollView) findViewById(R.id.recharge_tab_line_sv);
        recharge_tab_money_ly = (LinearLayout) findViewById(R.id.recharge_tab_money_ly);
        mLuzhuRl = (RelativeLayout) findViewById(R.id.luzhu_rl);
        mAlipayRl = (RelativeLayout) findViewById(R.id.alipay_rl);
        mWechatRl = (RelativeLayout) findViewById(R.id.wechat_rl);
        mUnionRl = (RelativeLayout) findViewById(R.id.union_rl);
        mAlipayCb = (CheckBox) findViewById(R.id.alipay_cb);
        mWechatCb = (CheckBox) findViewById(R.id.wechat_cb);
        mUnionCb = (CheckBox) findViewById(R.id.union_cb);

        mBackIv.setOnClickListener(this);
        mRechargeSureTv.setOnClickListener(this);
        mAlipayRl.setOnClickListener(this);
        mWechatRl.setOnClickListener(this);
        mUnionRl.setOnClickListener(this);
        mRechargeTabLineTv.setOnClickListener(this);
        mRechargeTabMoneyTv.setOnClickListener(this);
        mAlipayCb.setOnClickListener(this);
        mWechatCb.setOnClickListener(this);
        mUnionCb.setOnClickListener(this);
        // The amount watcher and the credit watcher drive the pay total as the user types.
        mRechargeMoneyEt.addTextChangedListener(textWatcher);
        mUseLuzhuEt.addTextChangedListener(luZhuWatcher);
    }

    /**
     * Example: position 1 first unchecks and enables all three boxes, then checks the WeChat box
     * and disables it. The chosen box cannot be unticked by tapping it again; another method must
     * be picked. Position must be 0 to 2.
     */
    private void setBoxStatus(int position) {
        CheckBox[] boxArray = {mAlipayCb, mWechatCb, mUnionCb};
        for (int i = 0; i < boxArray.length; i++) {
            boxArray[i].setChecked(false);
            boxArray[i].setEnabled(true);
        }
        boxArray[position].setChecked(true);
        boxArray[position].setEnabled(false);
    }

    /**
     * Tracks the amount field: it updates rechargeMoney and the pay total, clears any credit entry
     * and queries gift prices for the new amount.
     */
    TextWatcher textWatcher = new TextWatcher() {
        String money = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The text is captured here and tested in afterTextChanged, which also reads the
            // Editable directly.
            money = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (!money.isEmpty()) {
                    // On an accepted value the amount is parsed, shown with the currency prefix,
                    // the credit field is cleared and gift prices are fetched.
                    if (DoubleUtil.verify4dot(money)) {
                        rechargeMoney = Double.parseDouble(s.toString());
                        mPayMoneyTv.setText(getResources().getString(R.string.rmb) + s.toString());
                        // Clearing the credit field fires luZhuWatcher with empty text, which
                        // resets the deduction label against the new amount.
                        mUseLuzhuEt.setText("");
                        getQuery(money);
                    } else {
                        // When verify4dot rejects the text, the last typed character is dropped.
                        // setText fires this watcher again with the shortened value.
                        mRechargeMoneyEt.setText(money.substring(0, money.length() - 1));
                        LogUtil.showToast("最多两位小数");
                    }
                } else {
                    // An empty field zeroes the amount and the gift price labels.
                    rechargeMoney = 0;
                    mPayMoneyTv.setText("0.00");
                    mBirthdayPriceTv.setText(getResources().getString(R.string.rmb) + "0.00");
                    mCouponPriceTv.setText(getResources().getString(R.string.rmb) + "0.00");
                }
            } catch (Exception e) {
                // Any parse or formatting failure clears the whole field and asks for a valid
                // amount.
                mRechargeMoneyEt.setText("");
                LogUtil.showToast("请正确填写");
            }
        }
    };

    /**
     * Tracks the credit field and recomputes the pay total as the amount minus the credits times
     * the rate from mRechargeInfo.
     */
    TextWatcher luZhuWatcher = new TextWatcher() {
        String num = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            num = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty input restores the label for the full available credits and shows the plain
            // typed amount, or "0.00" when that is empty too.
            if (num.isEmpty()) {
                LuzhuNum = 0;
                String money = String.valueOf(Integer.valueOf(mRechargeInfo.getDeductcredit()) * mRechargeInfo.getDeduct_credittomoney());
                mDeductTv.setText("个露珠抵用" + DoubleUtil.convert2dot(money) + "现金");
                if (mRechargeMoneyEt.getText().toString().isEmpty())
                    mPayMoneyTv.setText("0.00");
                else
                    mPayMoneyTv.setText(mRechargeMoneyEt.getText().toString());
            } else {
                // A count past the int range stops at Integer.MAX_VALUE and is refused as too many.
                LuzhuNum = (int) Double.parseDouble(num);
                // A count above the available credits is refused and the field is cleared, which
                // re-enters this watcher on the empty branch.
                if (LuzhuNum > Integer.valueOf(mRechargeInfo.getDeductcredit())) {
                    LogUtil.showToast("亲,没有那么多露珠哦!请重新输入");
                    mUseLuzhuEt.setText("");
                } else {
                    // Example: rechargeMoney 100 with num "50" and a rate of 0.01 gives 100 − 50 ×
                    // 0.01 = 99.5 as the pay total, with 0.5 in the deduction label.
                    mPayMoneyTv.setText(DoubleUtil.convert2dot(rechargeMoney - Integer.valueOf(num) * mRechargeInfo.getDeduct_credittomoney()));
                    mDeductTv.setText("个露珠抵用" + DoubleUtil.convert2dot(Integer.valueOf(num) * mRechargeInfo.getDeduct_credittomoney()) + "现金");
                }
            }
        }
    };

    /**
     * Fetches the recharge settings with a GET. A reply without a "message" key is parsed into
     * mRechargeInfo and reported to the handler.
     */
    private void initRecharge() {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                // The client is shared through QushanApplication, so the current user id and token
                // are set again before each request.
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.get(context, "https://api.shop.example/Member/recharge", requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // A reply with a "message" key is treated as a server notice and only
                            // shown as a toast; mRechargeInfo stays unset.
                            if (obj.has("message"))
                                LogUtil.showToast(obj.getString("message"));
                            else {
                                mRechargeInfo = GsonUtil.stringToClass(RechargeInfo.class, content);
                                handler.obtainMessage(INIT_REQUEST_SUCCESS).sendToTarget();
                            }
                        } catch (Exception e) {
                            // A malformed reply only hides the wait dialog, leaving the credit row
                            // in its layout default.
                            DialogUtil.hideHubWaitDialog();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        // On network failure only the wait dialog is closed; nothing is retried.
                        DialogUtil.hideHubWaitDialog();
                    }
                });
            } else
                LogUtil.showTost(R.string.http_no_net);
        } catch (Exception error) {
            // Exceptions thrown while building the request are shown as a toast with the exception
            // text.
            LogUtil.showTost(error.toString());
        }
    }

    /**
     * Asks the server for the gift amounts that go with the typed amount and shows both with the
     * currency prefix.
     */
    private void getQuery(String money) {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("money", money);
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.get(context, "https://api.shop.example/Member/gift_query", requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            if (obj.has("message"))
                                LogUtil.showToast(obj.getString("message"));
                            else {
                                // Both values are shown as the server's strings without
                                // reformatting; a missing key falls into the catch and leaves the
                                // old labels.
                                String giftBirthdayPrice = obj.getString("gift_birthday_price");
                                String giftCouponPrice = obj.getString("gift_coupon_price");
                                mBirthdayPriceTv.setText(getResources().getString(R.string.rmb) + giftBirthdayPrice);
                                mCouponPriceTv.setText(getResources().getString(R.string.rmb) + giftCouponPrice);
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
            } else
                LogUtil.showTost(R.string.http_no_net);
        } catch (Exception error) {
            LogUtil.showTost(error.toString());
        }
    }

    /**
     * Posts the recharge order and, on a usable reply, prepares mWechatPayInfo and posts
     * START_PAY_WX to launch WeChat.
     */
    private void getWeChatpay(String money, String type, String couponid, String deduct, String deduct_credit) {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("money", money);
                requestParams.put("type", type);
                requestParams.put("couponid", couponid);
                requestParams.put("deduct", deduct);
                requestParams.put("deduct_credit", deduct_credit);
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                // Same path as the GET in initRecharge, but a POST with the order fields creates a
                // payment.
                QushanApplication.client.post(context, "https://api.shop.example/Member/recharge", requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // Here a "status" key marks the reply as a refusal, and its message is
                            // shown.
                            if (obj.has("status"))
                                LogUtil.showToast(obj.getString("message"));
                            else {
                                mWechatPayInfo = GsonUtil.stringToClass(RechargeWechatPayInfo.class, content);
                                // The package and prepay id are copied from the raw JSON after
                                // Gson parsing. prepayid arrives as an object whose key "0" holds
                                // the id.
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
                    }
                });
            } else
                LogUtil.showTost(R.string.http_no_net);
        } catch (Exception error) {
            LogUtil.showTost(error.toString());
        }
    }

    /**
     * Redeems a recharge card. On success it shows the credited amount and new balance in a
     * confirmation dialog.
     */
    private void rechargeCard(String cardNo, String cardPassword) {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("card_sn", cardNo);
                requestParams.put("card_pwd", cardPassword);
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.post(context, "https://api.shop.example/Member/recharge_card", requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            if (obj.has("message"))
                                LogUtil.showToast(obj.getString("message"));
                            else {
                                RechargeCardInfo mRechargeCardInfo = GsonUtil.stringToClass(RechargeCardInfo.class, content);
                                String contentToast = "充值:   \u00A5" + mRechargeCardInfo.getMoney() + "\n当前账户余额: \u00A5" + mRechargeCardInfo.getCurrent_credit2();
                                // Unlike the WeChat success dialog, this one gets no handler, only
                                // the SURE_CODE value.
                                SureDialog sureDialog = new SureDialog(context, contentToast, false, SURE_CODE);
                                sureDialog.setCanceledOnTouchOutside(false);
                                sureDialog.show();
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
            } else
                LogUtil.showTost(R.string.http_no_net);
        } catch (Exception error) {
            LogUtil.showTost(error.toString());
        }
    }
}
