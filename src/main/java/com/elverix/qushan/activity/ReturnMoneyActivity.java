/*
 * Shows the refundable amount for one order and submits a refund request for it. The order id
 * comes from the launching intent's extras under order_id. Each onResume fetches refund data with
 * a GET, parses it into a ReturnMoneyInfo and posts INIT_REQUEST, and the handler then reveals the
 * layout and fills in the amount. The refund button requires a non-empty reason and POSTs the
 * order id, reason and details to the same URL. On status 200 it broadcasts the fresh_layout
 * action and closes.
 */
package com.elverix.qushan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.info.orderList.ReturnMoneyInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.view.MyEditText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ReturnMoneyActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackIv;
    private TextView mMoneyValueTv;
    private MyEditText mReasonEt, mContentEt;
    private Button mReturnBt;
    /**
     * what value of the message posted after refund data is parsed; the handler then renders it.
     */
    public static final int INIT_REQUEST = 0;
    /**
     * Read once in onCreate and sent as orderid by both the load and the submit request.
     */
    private String orderid = "";
    private ReturnMoneyInfo mReturnMoneyInfo;
    /**
     * Made visible by the handler only after refund data has arrived.
     */
    private LinearLayout mAllLy;
    private String refund_reason = "", refund_content = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_money);
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mMoneyValueTv = (TextView) findViewById(R.id.money_value_tv);
        mReasonEt = (MyEditText) findViewById(R.id.reason_et);
        mContentEt = (MyEditText) findViewById(R.id.content_et);
        mReturnBt = (Button) findViewById(R.id.return_bt);
        mAllLy = (LinearLayout) findViewById(R.id.all_ly);

        mBackIv.setOnClickListener(this);
        mReturnBt.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        // Callers must start this activity with extras that hold order_id.
        orderid = bundle.getString("order_id");
    }

    /**
     * 点击
     * R.id.back_iv
     * R.id.return_bt
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击返回
            case R.id.back_iv:
                finish();
                break;

            //点击确认退款
            case R.id.return_bt:
                refund_reason = mReasonEt.getText().toString().trim();
                refund_content = mContentEt.getText().toString().trim();
                // Only the reason is required; an empty details string is still sent as
                // refund_content.
                if (refund_reason.isEmpty()) {
                    LogUtil.showToast("请填写退款原因");
                } else {
                    postReturn();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, not only at creation, so coming back to this screen fetches the
        // amount again.
        initReturn();
    }

    /**
     * 显示初始化界面
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                //初始化页面
                case INIT_REQUEST:
                    mAllLy.setVisibility(View.VISIBLE);
                    // Relies on mReturnMoneyInfo, which initReturn assigns before it sends this
                    // message. The amount text is the rmb string resource followed by
                    // getRefundprice().
                    mMoneyValueTv.setText(getResources().getString(R.string.rmb) + mReturnMoneyInfo.getOrder().getRefundprice());
                    break;
            }
        }
    };

    /**
     * 请求退款初始化页面数据接口
     */
    private void initReturn() {
        // The outer try catches exceptions thrown while building the request, such as during the
        // member lookup, and toasts them. Failures inside the response callbacks go to the inner
        // catches instead.
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("orderid", orderid);
                //请求头添加id和token
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");

                // Loading and submitting share this URL and differ only by GET versus POST.
                QushanApplication.client.get(context, "https://api.example/Order/op_refund", requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);

                            //返回status字段时为出错信息
                            if (obj.has("status")) {
                                // A reply that carries status, whatever its value, is treated as
                                // an error here and only its message is shown.
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                // 正确请求时候解析
                                mReturnMoneyInfo = GsonUtil.stringToClass(ReturnMoneyInfo.class, content);
                                // The reply is parsed before the message is sent, so handleMessage
                                // always sees the new object.
                                handler.obtainMessage(INIT_REQUEST).sendToTarget();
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
        } catch (Exception e) {
            LogUtil.showTost(e.toString());
        }
    }

    /**
     * post退款请求接口
     */
    private void postReturn() {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("orderid", orderid);
                requestParams.put("refund_reason", refund_reason);
                requestParams.put("refund_content", refund_content);
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.post(context, "https://api.example/Order/op_refund", requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // Unlike the GET, this reply signals success through status 200.
                            if (obj.getInt("status") == 200) {
                                LogUtil.showToast("提交成功");
                                Intent intent = new Intent();
                                // Receivers registered for the fresh_layout action get the
                                // broadcast before this screen closes.
                                intent.setAction("fresh_layout");
                                sendBroadcast(intent);
                                finish();
                            } else {
                                LogUtil.showToast(obj.getString("message"));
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
        } catch (Exception e) {
            // Shows the exception text in a toast, as initReturn does.
            LogUtil.showTost(e.toString());

        }
    }
}
