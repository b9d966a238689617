/*
 * Shows the outcome of a payment or a goods-check confirmation: order number, creation time, an
 * optional payment method, and a success or failure background. The "order_state_from" extra picks
 * the mode in initview. "PayMethodActivity" fills the fields straight from a PayResultInfp in the
 * intent, while "SureCheckGoodsActivity" and "PayFailure" fetch the order through initOrderDetail.
 * The parsed OrderDetailInfo reaches handler as INIT_REQUEST_SUCCESS, which reveals mAllly and
 * fills the number and time. The same from value later decides which detail screen the detail link
 * opens.
 */
package com.elverix.qushan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.MainActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.info.orderDetail.OrderDetailInfo;
import com.elverix.qushan.info.orderSure.PayResultInfp;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.util.TimeUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 支付结果
 */
public class OrderStateActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackIv;
    private TextView mOrderNumberTv;
    private TextView mOrderTimeTv;
    private TextView mLookDetailTv;
    private TextView mBackMainTv;
    private TextView mPayMethodTv;
    private LinearLayout mPayMethodLy;
    private LinearLayout state_ly;
    /**
     * Made visible only in handler after a detail request succeeds; the PayMethodActivity path
     * never changes its visibility.
     */
    private LinearLayout mAllly;

    /**
     * Set only in the PayMethodActivity mode, where no network request is made.
     */
    private PayResultInfp mPayResultInfp;
    /**
     * Set only by initOrderDetail's success callback, before the message that reads it is sent.
     */
    private OrderDetailInfo mOrderDetailInfo;
    private static final int INIT_REQUEST_SUCCESS = 0;

    private String id = "";
    private String from = "";
    private String payMethod = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_state);
        initview();
    }

    private void initview() {
        mBackIv = (ImageView) this.findViewById(R.id.back_iv);
        mOrderNumberTv = (TextView) this.findViewById(R.id.order_number_tv);
        mOrderTimeTv = (TextView) this.findViewById(R.id.order_time_tv);
        mLookDetailTv = (TextView) this.findViewById(R.id.look_detail_tv);
        mBackMainTv = (TextView) this.findViewById(R.id.back_main_tv);
        mPayMethodTv = (TextView) this.findViewById(R.id.pay_method_tv);
        mPayMethodLy = (LinearLayout) this.findViewById(R.id.pay_method_ly);
        mAllly = (LinearLayout) this.findViewById(R.id.all_ly);
        state_ly = (LinearLayout) this.findViewById(R.id.state_ly);
        mBackIv.setOnClickListener(this);
        mLookDetailTv.setOnClickListener(this);
        mBackMainTv.setOnClickListener(this);
        // The back icon is hidden, and onKeyDown skips default key handling, so the two text links
        // are the ways on from this screen.
        mBackIv.setVisibility(View.GONE);
        id = this.getIntent().getExtras().getString("order_state_id");
        from = this.getIntent().getExtras().getString("order_state_from");
        // from must be non-null here; a value matching none of the three branches leaves every
        // field untouched and sends no request.
        if (from.equals("PayMethodActivity")) {
            payMethod = this.getIntent().getExtras().getString("order_state_pay_method");
            mPayResultInfp = (PayResultInfp) this.getIntent().getExtras().get("order_state_obj");
            mOrderNumberTv.setText(mPayResultInfp.getOrder().getOrdersn());
            // Appending "000" scales the creation time by 1000 in text form, e.g. 123 becomes
            // "123000", before TimeUtil formats it.
            mOrderTimeTv.setText(TimeUtil.long2DateMin(mPayResultInfp.getOrder().getCreatetime() + "000"));
            mPayMethodTv.setText(payMethod);
            mPayMethodLy.setVisibility(View.VISIBLE);
            state_ly.setBackgroundResource(R.mipmap.pay_success);
        } else if (from.equals("SureCheckGoodsActivity")) {
            mPayMethodLy.setVisibility(View.GONE);
            // The background is set at once, while the order number and time arrive later through
            // handler.
            initOrderDetail(id);
            state_ly.setBackgroundResource(R.mipmap.pay_success);
        } else if (from.equals("PayFailure")) {
            payMethod = this.getIntent().getExtras().getString("order_state_pay_method");
            mPayMethodTv.setText(payMethod);
            mPayMethodLy.setVisibility(View.VISIBLE);
            // Failure mode shows the passed payment method right away, but the number and time
            // still come from the detail request.
            initOrderDetail(id);
            state_ly.setBackgroundResource(R.mipmap.pay_faile);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.look_detail_tv:
                //查看详情
                if (from.equals("PayMethodActivity") || from.equals("PayFailure")) {
                    Intent intent = new Intent(this, MyOrderDetailActivity.class);
                    intent.putExtra("order_id", id);
                    startActivity(intent);
                } else if (from.equals("SureCheckGoodsActivity")) {
                    Intent intent = new Intent(this,MyCheckOrderDetailActivity.class);
                    intent.putExtra("order_id",id);
                    startActivity(intent);
                }
                break;
            case R.id.back_main_tv:
                //返回首页
                Intent intent = new Intent();
                // The "go_main" broadcast is sent before MainActivity is started, and this
                // activity is not finished here.
                intent.setAction("go_main");
                sendBroadcast(intent);
                Intent intentMain = new Intent(this, MainActivity.class);
                startActivity(intentMain);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling the superclass, so Activity's default
        // handling, including that of the back key, does not run.
        return false;
    }

    private void initOrderDetail(String id) {
        try {
            // http请求前先判断网络
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("id", id);
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.get(context, "https://api.shop.example/Order/detail", requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // In this reply a "status" key marks an error, and its "message" text
                            // is toasted instead of parsing the order.
                            if (obj.has("status")) {
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                mOrderDetailInfo = GsonUtil.stringToClass(OrderDetailInfo.class, content);
                                handler.obtainMessage(INIT_REQUEST_SUCCESS).sendToTarget();
                            }
                        } catch (Exception e) {
                            // The dialog is also hidden when JSON or Gson parsing throws, so it
                            // does not stay on screen.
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

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_REQUEST_SUCCESS:
                    // The order number and time set here replace nothing, since this message only
                    // follows the two modes that fetch the order.
                    mAllly.setVisibility(View.VISIBLE);
                    mOrderNumberTv.setText(mOrderDetailInfo.getOrder().getOrdersn());
                    mOrderTimeTv.setText(TimeUtil.long2DateMin(mOrderDetailInfo.getOrder().getCreatetime() + "000"));
                    break;
            }
        }
    };
}
