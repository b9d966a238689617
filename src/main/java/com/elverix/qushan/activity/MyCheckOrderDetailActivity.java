/*
 * Shows one order's details loaded from the server and offers actions that depend on the order's
 * status code. onCreate binds the views and reads the order id from the intent. onResume runs
 * after onCreate and again on every return: it fetches the detail, stores it in mOrderDetailInfo
 * and posts REQUEST_SUCCESS to the handler, whose initView fills the labels and the goods list.
 * The two action buttons branch on the same status string to cancel or delete the order, open the
 * payment, refund or comment screens, or confirm a refund cancellation. Confirmation dialogs
 * report back to the handler by message code, and successful changes broadcast "fresh_layout"
 * before the screen closes.
 */
package com.elverix.qushan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.MyOrderDetailAdapter;
import com.elverix.qushan.info.orderDetail.OrderDetailInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.util.TimeUtil;
import com.elverix.qushan.view.ListViewForScrollView;
import com.elverix.qushan.view.dialog.SureDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the back, cancel and pay views; onClick tells them apart by
 * view id.
 */
public class MyCheckOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackIv;
    private RelativeLayout mAllRl;
    private LinearLayout mBottomLy;
    private ScrollView mContentScrollview;
    private ListViewForScrollView mGoodsListview;
    /**
     * mCancelTv and go_pay_tv are the two action buttons; initView sets their text from the order
     * status, and onClick chooses their behaviour from that same status.
     */
    private TextView mSnTv, mOrderStatusTv, mOrderMoneyTv, mPayMethodTv, mPayStatusTv, mPayTimeTv, mShippingTv, mAddressTv,
            mAddresserTv, mConnectionTv, mGoodsMoneyTv, mFreightTv, mCouponTv, mPayMoneyTv, mCancelTv, go_pay_tv;

    /**
     * Null until the first detail request parses; onClick, the item click listener and initView
     * all read it, and each onResume replaces it with a fresh parse.
     */
    private OrderDetailInfo mOrderDetailInfo;// 订单详情实体类

    private MyOrderDetailAdapter mMyOrderDetailAdapter;

    /**
     * Order id from the "order_id" extra; sent as "id" for the detail query and as "orderid" for
     * cancel, delete and refund cancellation.
     */
    private String id = "";

    /**
     * Holds the confirmation dialog shown last; each dialog is given the handler and the message
     * code that the handler acts on.
     */
    private SureDialog mSureDialog;// 确定对话框

    /**
     * Message codes handled by handler: 0 redraws after a detail load, 101 broadcasts a refresh
     * and closes after a cancel or delete succeeds, and 103 starts the refund-cancel request.
     */
    private static final int REQUEST_SUCCESS = 0;

    // 按钮点击后显示的对话框
    private static final int DIALOG_SURE = 101;

    // 按钮点击后显示的对话框
    private static final int CANCEL_RETURN_CODE = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_detail);
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mAllRl = (RelativeLayout) findViewById(R.id.all_rl);
        mBottomLy = (LinearLayout) findViewById(R.id.bottom_ly);
        mContentScrollview = (ScrollView) findViewById(R.id.content_scrollview);
        mGoodsListview = (ListViewForScrollView) findViewById(R.id.goods_listview);
        mSnTv = (TextView) findViewById(R.id.sn_tv);
        mOrderStatusTv = (TextView) findViewById(R.id.order_status_tv);
        mOrderMoneyTv = (TextView) findViewById(R.id.order_money_tv);
        mPayMethodTv = (TextView) findViewById(R.id.pay_method_tv);
        mPayStatusTv = (TextView) findViewById(R.id.pay_status_tv);
        mPayTimeTv = (TextView) findViewById(R.id.pay_time_tv);
        mShippingTv = (TextView) findViewById(R.id.shipping_tv);
        mAddressTv = (TextView) findViewById(R.id.address_tv);
        mAddresserTv = (TextView) findViewById(R.id.addresser_tv);
        mConnectionTv = (TextView) findViewById(R.id.connection_tv);
        mGoodsMoneyTv = (TextView) findViewById(R.id.goods_money_tv);
        mFreightTv = (TextView) findViewById(R.id.freight_tv);
        mCouponTv = (TextView) findViewById(R.id.coupon_tv);
        mPayMoneyTv = (TextView) findViewById(R.id.pay_money_tv);
        mCancelTv = (TextView) findViewById(R.id.cancel_tv);
        go_pay_tv = (TextView) findViewById(R.id.go_pay_tv);
        mContentScrollview.smoothScrollTo(0, 20);
        mBackIv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        go_pay_tv.setOnClickListener(this);
        // Read here, before onResume runs, so the first detail request already has the id;
        // getExtras() needs the launching intent to carry extras.
        id = getIntent().getExtras().getString("order_id");
        mGoodsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyCheckOrderDetailActivity.this, GoodsDetailActivity.class);
                // position indexes the same goods list that initView hands to
                // MyOrderDetailAdapter, so row N opens the Nth goods item's detail.
                intent.putExtra("goods_detail_id", mOrderDetailInfo.getGoods().get(position).getGoodsid());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.cancel_tv:
                // Status "0" (awaiting payment) cancels the order and "3" (completed) deletes it,
                // matching the labels initView puts on this button; other statuses do nothing
                // here.
                if (mOrderDetailInfo.getOrder().getStatus().equals("0")) { // 取消订单
                    cancelOrder(id);
                } else if (mOrderDetailInfo.getOrder().getStatus().equals("3")) {
                    deleteOrder(id);
                }
                break;
            case R.id.go_pay_tv:
                // Each status sends this button to the screen that matches the label initView gave
                // it; the new screen gets the server's order id, not the intent extra.
                if (mOrderDetailInfo.getOrder().getStatus().equals("0")) { // 去付款
                    Intent intent = new Intent(MyCheckOrderDetailActivity.this, PayMethodActivity.class);
                    intent.putExtra("order_id", mOrderDetailInfo.getOrder().getId());
                    startActivity(intent);
                } else if (mOrderDetailInfo.getOrder().getStatus().equals("1")) { // 退款
                    Intent intent = new Intent(MyCheckOrderDetailActivity.this, ReturnMoneyActivity.class);
                    intent.putExtra("order_id", mOrderDetailInfo.getOrder().getId());
                    startActivity(intent);
                } else if (mOrderDetailInfo.getOrder().getStatus().equals("2")) { // 确认收货
                } else if (mOrderDetailInfo.getOrder().getStatus().equals("3")) { // 评价
                    Intent intent = new Intent(MyCheckOrderDetailActivity.this, CommentActivity.class);
                    intent.putExtra("order_id", mOrderDetailInfo.getOrder().getId());
                    startActivity(intent);
                } else if (mOrderDetailInfo.getOrder().getStatus().equals("4")) {// 取消退款
                    // Refund cancellation is confirmed first: the dialog is given handler and
                    // CANCEL_RETURN_CODE, the code that the handler answers by calling
                    // cancelReturnMoney.
                    mSureDialog = new SureDialog(context, "确定取消退款吗!", handler, true, CANCEL_RETURN_CODE);
                    mSureDialog.setCanceledOnTouchOutside(false);
                    mSureDialog.show();
                }
                break;
        }
    }

    /**
     * Main-thread dispatcher for message codes from the detail request and from SureDialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_SUCCESS:
                    initView();
                    break;
                case DIALOG_SURE:
                    //广播通知
                    Intent intent = new Intent();
                    // Sends the "fresh_layout" action before finishing, so any receiver registered
                    // for it is told before this screen closes.
                    intent.setAction("fresh_layout");
                    sendBroadcast(intent);

                    finish();
                    break;
                case CANCEL_RETURN_CODE:
                    cancelReturnMoney(id);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches again on every resume, so the status shown is current after the user returns
        // from the payment, refund or comment screen.
        initOrderDetail(id);
    }

    /**
     * Fills every view from mOrderDetailInfo; it is reached only through REQUEST_SUCCESS, which is
     * posted only after a successful parse.
     */
    private void initView() {
        mAllRl.setVisibility(View.VISIBLE);
        mSnTv.setText(mOrderDetailInfo.getOrder().getOrdersn());
        mOrderMoneyTv.setText(context.getResources().getString(R.string.rmb) + mOrderDetailInfo.getOrder().getPrice());
        // "1" shows the balance-payment label; any other paytype, including an unexpected one,
        // shows the other payment label.
        if (mOrderDetailInfo.getOrder().getPaytype().equals("1")) {
            mPayMethodTv.setText("余额支付");
        } else {
            mPayMethodTv.setText("微信支付");
        }
        mAddressTv.setText(mOrderDetailInfo.getAddress().getProvince() + mOrderDetailInfo.getAddress().getCity() + mOrderDetailInfo.getAddress().getArea()
                + mOrderDetailInfo.getAddress().getAddress());
        mAddresserTv.setText(mOrderDetailInfo.getAddress().getRealname());
        mConnectionTv.setText(mOrderDetailInfo.getAddress().getMobile());
        mGoodsMoneyTv.setText(context.getResources().getString(R.string.rmb) + mOrderDetailInfo.getOrder().getGoodsprice());
        mFreightTv.setText(context.getResources().getString(R.string.rmb) + mOrderDetailInfo.getOrder().getDispatchprice());
        // The discount is derived, not read from the order: goods price plus freight minus amount
        // paid. For example, goodsprice "100", dispatchprice "10" and price "95" give 15.0, shown
        // after a minus sign and the rmb prefix; a non-numeric string throws NumberFormatException
        // here.
        double couponValue = Double.valueOf(mOrderDetailInfo.getOrder().getGoodsprice()) + Double.valueOf(mOrderDetailInfo.getOrder().getDispatchprice()) - Double.valueOf(mOrderDetailInfo.getOrder().getPrice());
        mCouponTv.setText("-" + context.getResources().getString(R.string.rmb) + couponValue);
        mPayMoneyTv.setText(context.getResources().getString(R.string.rmb) + mOrderDetailInfo.getOrder().getPrice());
        // Appending "000" multiplies the createtime string by 1000 as text, so "1500000000"
        // becomes "1500000000000" before TimeUtil.long2Date formats it; the order's creation time
        // fills mPayTimeTv.
        mPayTimeTv.setText(TimeUtil.long2Date(mOrderDetailInfo.getOrder().getCreatetime() + "000"));
        // dispatchtype "0" is express delivery, as SureCheckGoodsActivity sends it; every other
        // value is shown as self-pickup.
        if (mOrderDetailInfo.getOrder().getDispatchtype().equals("0")) {
            mShippingTv.setText("快递");
        } else {
            mShippingTv.setText("自提");
        }
        //0为待付款  1为待发货  2为待收货  3已完成  4待退款
        if (mOrderDetailInfo.getOrder().getStatus().equals("0")) {
            mOrderStatusTv.setText("待支付");
            mPayStatusTv.setText("待支付");
            mCancelTv.setText("取消订单");
            go_pay_tv.setText("付款");
            // The bottom bar is hidden for statuses 0, 1 and 4 and left as it is for 2 and 3.
            mBottomLy.setVisibility(View.GONE);
        } else if (mOrderDetailInfo.getOrder().getStatus().equals("1")) {
            mOrderStatusTv.setText("待发货");
            mPayStatusTv.setText("已支付");
            mCancelTv.setVisibility(View.INVISIBLE);
            go_pay_tv.setText("退款");
            mBottomLy.setVisibility(View.GONE);
        } else if (mOrderDetailInfo.getOrder().getStatus().equals("2")) {
            mOrderStatusTv.setText("待收货");
            mPayStatusTv.setText("已支付");
            mCancelTv.setVisibility(View.INVISIBLE);
            go_pay_tv.setText("确认收货");
        } else if (mOrderDetailInfo.getOrder().getStatus().equals("3")) {
            mOrderStatusTv.setText("已完成");
            mPayStatusTv.setText("已支付");
            mCancelTv.setText("删除订单");
            go_pay_tv.setText("评价");

            // "0" leaves the evaluate button active; any other value greys it out and disables it,
            // so onClick never reaches the CommentActivity branch.
            if (mOrderDetailInfo.getOrder().getIscomment().equals("0")){
                go_pay_tv.setBackgroundResource(R.drawable.bg_yellow_line);
                go_pay_tv.setEnabled(true);
            }else {
                go_pay_tv.setBackgroundResource(R.drawable.bg_gray_rect_line);
                go_pay_tv.setTextColor(getResources().getColor(R.color.main_tab_color_false));
                go_pay_tv.setEnabled(false);
            }
        } else if (mOrderDetailInfo.getOrder().getStatus().equals("4")) {
            mOrderStatusTv.setText("待退款");
            mPayStatusTv.setText("已支付");
            mCancelTv.setVisibility(View.INVISIBLE);
            go_pay_tv.setText("退款申请中");
            mBottomLy.setVisibility(View.GONE);
        }
        // A new adapter is built on each load, so the list shows the goods from the latest
        // onResume fetch.
        mMyOrderDetailAdapter = new MyOrderDetailAdapter(context, mOrderDetailInfo.getGoods());
        mGoodsListview.setAdapter(mMyOrderDetailAdapter);
    }

    /**
     * 订单详情
     *
     * @param id
     * @return void
     */
    private void initOrderDetail(String id) {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("id", id);
                // Headers are added to the shared application client before every request, using
                // the user id and token from the stored member info; an empty value is sent as an
                // empty string.
                QushanApplication.client.addHeader("User-ID",
                        MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization",
                        MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");

                QushanApplication.client.get(context, "https://api.store.example/Order/detail", requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // A successful detail body has no "status" key, so any response that
                            // has one is treated as an error and only its message is shown.
                            if (obj.has("status")) {
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                mOrderDetailInfo = GsonUtil.stringToClass(OrderDetailInfo.class, content);
                                handler.obtainMessage(REQUEST_SUCCESS).sendToTarget();
                            }
                        } catch (Exception e) {
                            // A parse failure only closes the wait dialog; no message appears and
                            // the screen keeps its previous data.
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
            // Synchronous failures while building or sending the request are shown as the
            // exception's text.
            LogUtil.showTost(e.toString());
        }
    }

    /**
     * 取消订单
     *
     * @param orderid
     * @return void
     */
    private void cancelOrder(String orderid) {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("orderid", orderid);
                QushanApplication.client.addHeader("User-ID",
                        MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization",
                        MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");

                QushanApplication.client.post(context, "https://api.store.example/Order/op_cancel", requestParams,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                try {
                                    DialogUtil.hideHubWaitDialog();
                                    JSONObject obj = new JSONObject(content);
                                    if (obj.getInt("status") == 200) {
                                        mSureDialog = new SureDialog(context, "取消订单成功!", handler, false, DIALOG_SURE);
                                        mSureDialog.setCanceledOnTouchOutside(false);
                                        mSureDialog.show();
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
            LogUtil.showTost(e.toString());
        }
    }

    /**
     * 删除订单
     *
     * @param orderid
     * @return void
     */
    private void deleteOrder(String orderid) {
        try {
            if (HttpUtil.haveInternet(context)) {
                String url = "https://api.store.example/Order/op_delete/orderid/" + orderid;
                QushanApplication.client.addHeader("User-ID",
                        MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization",
                        MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");

                QushanApplication.client.delete(context, url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            if (obj.getInt("status") == 200) {
                                mSureDialog = new SureDialog(context, "删除订单成功!", handler, false, DIALOG_SURE);
                                mSureDialog.setCanceledOnTouchOutside(false);
                                mSureDialog.show();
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
            LogUtil.showTost(e.toString());
        }
    }

    /**
     * 取消退款
     *
     * @param orderid
     * @return void
     */
    private void cancelReturnMoney(String orderid) {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("orderid", orderid);
                requestParams.put("cancel", "1");
                requestParams.put("refund_reason", "");
                requestParams.put("refund_content", "");
                QushanApplication.client.addHeader("User-ID",
                        MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization",
                        MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");

                QushanApplication.client.post(context, "https://api.store.example/Order/op_refund", requestParams,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                try {
                                    DialogUtil.hideHubWaitDialog();
                                    JSONObject obj = new JSONObject(content);
                                    // Only status 200 counts as success; any other status shows
                                    // the server message as a toast, and the screen stays open.
                                    if (obj.getInt("status") == 200) {
                                        LogUtil.showToast("操作成功");

                                        //广播通知
                                        Intent intent = new Intent();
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
            LogUtil.showTost(e.toString());
        }
    }

}
