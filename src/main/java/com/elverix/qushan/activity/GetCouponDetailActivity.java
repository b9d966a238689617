/*
 * Shows the details of one claimable coupon and lets the member claim it. onCreate reads coupon_id
 * and coupon_Backtype from the intent, then getCouponDetail fetches the coupon by id. The parsed
 * result is posted to handler, which calls initView to fill in the face value, threshold, validity
 * dates, point cost and HTML description. The exchange button calls getCoupon, which posts the id
 * to the claim endpoint. On success it shows a SureDialog given the same handler, whose
 * DIALOG_SURE case broadcasts fresh_content and closes the screen.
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
import com.elverix.qushan.info.myCoupon.GetCouponDetailInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HelpUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.util.TimeUtil;
import com.elverix.qushan.util.WebviewUtil;
import com.elverix.qushan.view.dialog.SureDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class GetCouponDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackIv;
    private TextView point_tv;
    private WebView mHtmlWebview;
    private Button mExchangeBt;

    /**
     * Coupon id passed from the list screen; it is sent as the id parameter of both the detail and
     * the claim request.
     */
    private String id = "";
    /**
     * Coupon kind as text from the list screen; initView only matches "0", "1" and "2".
     */
    private String Backtype = "";
    private static final int INIT_REQUEST_SUCCESS = 0;
    private GetCouponDetailInfo mGetCouponDetailInfo;

    private RelativeLayout all_rl;
    private LinearLayout mDiscountCouponLy;
    private LinearLayout mCouponDetailAllLy;
    private LinearLayout mMoneyCouponLy;
    private LinearLayout mTimeLy;
    private TextView mStateTv;
    private TextView mDiscountTv;
    private TextView mMoneyTv;
    private TextView mHintTv;
    private TextView mStartTimeTv;
    private TextView mEndTimeTv;
    /**
     * Message code given to SureDialog together with the handler; it differs from
     * INIT_REQUEST_SUCCESS so handleMessage can tell the two apart.
     */
    private static final int DIALOG_SURE = 101;
    private SureDialog sureDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_exchange);
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        point_tv = (TextView) findViewById(R.id.point_tv);
        mHtmlWebview = (WebView) findViewById(R.id.html_webview);
        all_rl = (RelativeLayout) findViewById(R.id.all_rl);
        mExchangeBt = (Button) findViewById(R.id.exchange_bt);
        mCouponDetailAllLy = (LinearLayout) findViewById(R.id.coupon_ly);
        mDiscountCouponLy = (LinearLayout) findViewById(R.id.discount_coupon_ly);
        mMoneyCouponLy = (LinearLayout) findViewById(R.id.money_coupon_ly);
        mTimeLy = (LinearLayout) findViewById(R.id.time_ly);
        mStateTv = (TextView) findViewById(R.id.state_tv);
        mDiscountTv = (TextView) findViewById(R.id.discount_tv);
        mMoneyTv = (TextView) findViewById(R.id.money_tv);
        mHintTv = (TextView) findViewById(R.id.hint_tv);
        mStartTimeTv = (TextView) findViewById(R.id.start_time_tv);
        mEndTimeTv = (TextView) findViewById(R.id.end_time_tv);
        mBackIv.setOnClickListener(this);
        mExchangeBt.setOnClickListener(this);
        // getExtras() must not be null, so this screen has to be started with both extras, as
        // GetCouponActivity does.
        id = getIntent().getExtras().getString("coupon_id");
        Backtype = getIntent().getExtras().getString("coupon_Backtype");
        // The detail is fetched only here, and initView runs only once it arrives.
        getCouponDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.exchange_bt:
                // A claim needs only the id, so it is sent even if the detail has not loaded yet.
                getCoupon();
                break;
        }
    }
    /**
     * Called only from the handler after mGetCouponDetailInfo is set, because every line below
     * reads it. all_rl becomes visible only at this point.
     */
    private void initView(){
        all_rl.setVisibility(View.VISIBLE);
        // Backtype "0" and "2" both fill the money text: "0" uses getNum2 and the reduce
        // background, "2" uses getNum and the money background. "1" fills the discount text with
        // getNum2. Any other value leaves the background and both layouts as they are.
        if(Backtype.equals("0")){
            mCouponDetailAllLy.setBackgroundResource(R.mipmap.coupon_reduce);
            mMoneyTv.setText(HelpUtil.getNum2(mGetCouponDetailInfo.getCoupon().get_backmoney()));
            mMoneyCouponLy.setVisibility(View.VISIBLE);
            mDiscountCouponLy.setVisibility(View.GONE);
        }else if(Backtype.equals("1")){
            mDiscountTv.setText(HelpUtil.getNum2(mGetCouponDetailInfo.getCoupon().get_backmoney()));
            mCouponDetailAllLy.setBackgroundResource(R.mipmap.coupon_discount);
            mMoneyCouponLy.setVisibility(View.GONE);
            mDiscountCouponLy.setVisibility(View.VISIBLE);
        }else if(Backtype.equals("2")){
            mCouponDetailAllLy.setBackgroundResource(R.mipmap.coupon_money);
            mMoneyTv.setText(HelpUtil.getNum(mGetCouponDetailInfo.getCoupon().get_backmoney()));
            mMoneyCouponLy.setVisibility(View.VISIBLE);
            mDiscountCouponLy.setVisibility(View.GONE);
        }
        // The usage threshold, enough formatted by getNum, is placed inside the fixed text.
        mHintTv.setText("订单满"+ HelpUtil.getNum(mGetCouponDetailInfo.getCoupon().getEnough())+"元使用");
        // A timelimit of "0" hides the date row and shows the state text; any other value shows
        // the start and end dates.
        if(mGetCouponDetailInfo.getCoupon().getTimelimit().equals(String.valueOf(0))){
            mTimeLy.setVisibility(View.GONE);
            mStateTv.setVisibility(View.VISIBLE);
        }else{
            mTimeLy.setVisibility(View.VISIBLE);
            mStateTv.setVisibility(View.GONE);
            // Appending three zeros multiplies the timestamp by 1000 as text before
            // TimeUtil.getYMD formats it; 1500000000 becomes 1500000000000.
            mStartTimeTv.setText(TimeUtil.getYMD(mGetCouponDetailInfo.getCoupon().getTimestart()+"000"));
            mEndTimeTv.setText(TimeUtil.getYMD(mGetCouponDetailInfo.getCoupon().getTimeend()+"000"));
        }
        point_tv.setText(String.valueOf(mGetCouponDetailInfo.getCoupon().getCredit()));
        // The coupon's desc is rendered into the web view by WebviewUtil.
        WebviewUtil.contentWebView(mGetCouponDetailInfo.getCoupon().getDesc(),mHtmlWebview,context);
    }
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_REQUEST_SUCCESS:
                    initView();
                    break;
                // After a claim, the fresh_content broadcast is sent before finish, so any
                // receiver registered for that action learns of it; then this screen closes.
                case DIALOG_SURE:
                    Intent intent=new Intent();
                    intent.setAction("fresh_content");
                    sendBroadcast(intent);
                    finish();
                    break;
            }
        }
    };

    private void getCouponDetail() {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams params = new RequestParams();
                // The detail request carries only the coupon id.
                params.put("id", id);
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                // The headers are set on the shared client from the stored member info before each
                // call.
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.get(context, "https://api.example/Member/coupon_detail", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // A message key marks an error and is only toasted. initView is not
                            // reached, so the screen stays as laid out.
                            if (obj.has("message")) {
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                mGetCouponDetailInfo = GsonUtil.stringToClass(GetCouponDetailInfo.class, content);
                                handler.obtainMessage(INIT_REQUEST_SUCCESS).sendToTarget();
                            }
                        } catch (Exception e) {
                            // A parse or mapping failure only hides the dialog; nothing is shown
                            // and the request is not retried.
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
        } catch (Exception e) {
            LogUtil.showTost(e.toString());
        }
    }
    private void getCoupon() {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams params = new RequestParams();
                params.put("id", id);
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                // The claim is a POST to coupon_pay carrying the same id and headers as the detail
                // request.
                QushanApplication.client.post(context, "https://api.example/Member/coupon_pay", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // Any reply with a message key is toasted and the screen stays open;
                            // only a reply without one counts as a successful claim.
                            if (obj.has("message")) {
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                // The dialog is built with this activity's handler and
                                // DIALOG_SURE, which ties it to the handler's broadcast-and-finish
                                // case.
                                sureDialog = new SureDialog(context, "恭喜领取优惠券成功!", handler, false, DIALOG_SURE);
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
                        // A transport failure only hides the dialog; the exchange button stays
                        // active for another try.
                        DialogUtil.hideHubWaitDialog();
                    }
                });
            } else {
                LogUtil.showTost(R.string.http_no_net);
            }
        } catch (Exception e) {
            LogUtil.showTost(e.toString());
        }
    }
}
