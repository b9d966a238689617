/*
 * Shows one order's details, fetched by the order id passed in the launching intent, and offers
 * the actions that the order's status allows. onResume requests the detail. On success the parsed
 * OrderDetailInfo is stored in mOrderDetailInfo, and a REQUEST_SUCCESS message makes initView fill
 * the labels and choose the button texts. onClick reads the same status string to decide between
 * cancelling, deleting, paying, refunding, confirming receipt, commenting or cancelling a refund.
 * Each request method sends the member's user id and token as headers and shows a wait dialog
 * until the reply. On success it either reloads the detail, or broadcasts "fresh_layout" and
 * finishes, directly or after a confirmation dialog that reports back through the handler.
 */
package com.elverix.qushan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.MyOrderDetailAdapter;
import com.elverix.qushan.info.orderDetail.OrderDetailInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.DoubleUtil;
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
 * 我的订单详情
 */
public class MyOrderDetailActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Message codes for handler: REQUEST_SUCCESS (0), REFRESH_DATA (1), DIALOG_SURE (101) and
     * CANCEL_RETURN_CODE (103) must stay distinct because handleMessage switches on them.
     */
    private static final int REQUEST_SUCCESS = 0;
    private ImageView mBackIv;
    private ListViewForScrollView mGoodsListview;
    private RelativeLayout mAllRl;
    private ScrollView mContentScrollview;
    private TextView title_tv;
    /**
     * Labels filled by initView. mCancelTv and go_pay_tv are also the two action buttons, and
     * their text and visibility depend on the order status.
     */
    private TextView mOrderStatusTv, mSnTv, mOrderMoneyTv, mPayMethodTv,
            mPayMoneyTv, mAddressTv, mAddresserTv, mConnectionTv, mPayStatusTv,
            mGoodsMoneyTv, mFreightTv, mCouponTv, mPayTimeTv, mShippingTv, mCancelTv, go_pay_tv;
    private MyOrderDetailAdapter mMyOrderDetailAdapter;
    /**
     * Null until the first detail request succeeds. onClick and the goods item listener both read
     * it, so they rely on a load having completed first.
     */
    private OrderDetailInfo mOrderDetailInfo;
    private static final int DIALOG_SURE = 101;
    private static final int CANCEL_RETURN_CODE = 103;
    /**
     * Holds the most recent confirmation dialog and is replaced each time a new one is created.
     */
    private SureDialog mSureDialog;
    /**
     * Order id from the "order_id" extra, used by every request and by the REFRESH_DATA and
     * CANCEL_RETURN_CODE messages.
     */
    private String id = "";
    private static final int REFRESH_DATA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_detail);
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mAllRl = (RelativeLayout) findViewById(R.id.all_rl);
        mContentScrollview = (ScrollView) findViewById(R.id.content_scrollview);
        mGoodsListview = (ListViewForScrollView) findViewById(R.id.goods_listview);
        title_tv = (TextView) findViewById(R.id.title_tv);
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
        title_tv.setText("我的订单");
        mBackIv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        go_pay_tv.setOnClickListener(this);

        // getExtras() requires the launching intent to carry extras. The id is only read here; the
        // first request is sent from onResume, which the lifecycle runs after onCreate.
        id = getIntent().getExtras().getString("order_id");
        // Opens the tapped goods by its goods id. position indexes the same goods list that
        // initView hands to the adapter, and the listener's own id parameter shadows the field
        // without being used.
        mGoodsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent goodsIntent = new Intent(MyOrderDetailActivity.this, GoodsDetailActivity.class);
                goodsIntent.putExtra("goods_detail_id",
                        mOrderDetailInfo.getGoods().get(position).getGoodsid());
                startActivity(goodsIntent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both buttons branch on the server's status string: 0 awaiting payment, 1 awaiting
        // shipment, 2 awaiting receipt, 3 completed, 4 refund pending.
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            // The cancel button acts only for status 0 (cancel the order) and status 3 (delete
            // it). initView hides it for 1, 2 and 4, and any other status does nothing.
            case R.id.cancel_tv:
                if (mOrderDetailInfo.getOrder().getStatus().equals("0")) { // 待支付, 取消
                    cancelOrder(id);
                } else if (mOrderDetailInfo.getOrder().getStatus().equals("3")) { // 删除订单
                    deleteOrder(id);
                }
                break;
            // The main button's action matches the label initView gave it for the same status, so
            // the two switches must be changed together.
            case R.id.go_pay_tv:
                if (mOrderDetailInfo.getOrder().getStatus().equals("0")) { // 待支付, 去支付
                    Intent payMethodIntent = new Intent(MyOrderDetailActivity.this, PayMethodActivity.class);
                    payMethodIntent.putExtra("order_id", mOrderDetailInfo.getOrder().getId());
                    startActivity(payMethodIntent);
                } else if (mOrderDetailInfo.getOrder().getStatus().equals("1")) { // 待发货, 退款
                    Intent returnIntent = new Intent(MyOrderDetailActivity.this, ReturnMoneyActivity.class);
                    returnIntent.putExtra("order_id", mOrderDetailInfo.getOrder().getId());
                    startActivity(returnIntent);
                } else if (mOrderDetailInfo.getOrder().getStatus().equals("2")) { // 待收货, 确认收货
                    // Confirming receipt calls the server at once, without a confirmation dialog.
                    orderComplete(mOrderDetailInfo.getOrder().getId());
                } else if (mOrderDetailInfo.getOrder().getStatus().equals("3")) { // 已完成, 评价
                    Intent commentIntent = new Intent(MyOrderDetailActivity.this, CommentActivity.class);
                    commentIntent.putExtra("order_id", mOrderDetailInfo.getOrder().getId());
                    startActivity(commentIntent);
                } else if (mOrderDetailInfo.getOrder().getStatus().equals("4")) { // 待退款, 取消退款
                    // Cancelling a refund first asks for confirmation. The dialog is given the
                    // handler and CANCEL_RETURN_CODE, the code for which handleMessage calls
                    // cancelReturnMoney.
                    mSureDialog = new SureDialog(context, "确定取消退款吗!", handler, true, CANCEL_RETURN_CODE);
                    mSureDialog.setCanceledOnTouchOutside(false);
                    mSureDialog.show();
                }
                break;
        }
    }

    /**
     * Runs the UI steps that the network callbacks and dialogs request, keyed by msg.what.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_SUCCESS:
                    initView();
                    break;
                case REFRESH_DATA:
                    initOrderDetail(id);
                    break;
                // Reached from the success dialogs of cancelOrder and deleteOrder. The broadcast
                // lets any receiver of "fresh_layout" update, and then this screen closes.
                case DIALOG_SURE:
                    Intent intent = new Intent();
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
        initOrderDetail(id);
    }

    /**
     * Needs mOrderDetailInfo with its order, address and goods present. It fills every label and
     * sets both buttons from the status.
     */
    private void initView() {
        mAllRl.setVisibility(View.VISIBLE);
        mSnTv.setText(mOrderDetailInfo.getOrder().getOrdersn());
        mOrderMoneyTv.setText(context.getResources().getString(R.string.rmb) + mOrderDetailInfo.getOrder().getPrice());
        // Paytype "1" gets the balance-payment label, and any other value falls to the second
        // label.
        if (mOrderDetailInfo.getOrder().getPaytype().equals("1")) {
            mPayMethodTv.setText("余额支付");
        } else {
            mPayMethodTv.setText("微信支付");
        }
        mAddressTv.setText(mOrderDetailInfo.getAddress().getProvince() + mOrderDetailInfo.getAddress().getCity() +
                mOrderDetailInfo.getAddress().getArea() + mOrderDetailInfo.getAddress().getAddress());
        mAddresserTv.setText(mOrderDetailInfo.getAddress().getRealname());
        mConnectionTv.setText(mOrderDetailInfo.getAddress().getMobile());
        mGoodsMoneyTv.setText(context.getResources().getString(R.string.rmb) + mOrderDetailInfo.getOrder().getGoodsprice());
        mFreightTv.setText(context.getResources().getString(R.string.rmb) + mOrderDetailInfo.getOrder().getDispatchprice());
        // The discount is derived, not received: goods price plus freight minus the amount paid,
        // each parsed from a string. For goods 100, freight 10 and price 95 it is 15, shown after
        // a minus sign and the currency string. A non-numeric field makes parseDouble throw here.
        String cutprice = DoubleUtil.convert2dot(Double.parseDouble(mOrderDetailInfo.getOrder().getGoodsprice()) +
                Double.parseDouble(mOrderDetailInfo.getOrder().getDispatchprice()) - Double.parseDouble(mOrderDetailInfo.getOrder().getPrice()));
        mCouponTv.setText("-" + context.getResources().getString(R.string.rmb) + cutprice);
        mPayMoneyTv.setText(context.getResources().getString(R.string.rmb) + mOrderDetailInfo.getOrder().getPrice());
        // Appending three zeros multiplies the timestamp text by 1000, so 1234567890 becomes
        // 1234567890000. This turns a seconds value into the milliseconds value passed to
        // TimeUtil.long2Date.
        mPayTimeTv.setText(TimeUtil.long2Date(mOrderDetailInfo.getOrder().getCreatetime() + "000"));
        // Dispatchtype "0" gets the express label, and any other value gets the self-pickup label.
        if (mOrderDetailInfo.getOrder().getDispatchtype().equals("0")) {
            mShippingTv.setText("快递");
        } else {
            mShippingTv.setText("自提");
        }
        //订单状态:0待支付 1待发货 2待收货 3已完成 4待退款
        if (mOrderDetailInfo.getOrder().getStatus().equals("0")) {
            mOrderStatusTv.setText("待支付");
            mPayStatusTv.setText("待支付");
            // Status 0 sets only the texts and leaves mCancelTv's visibility as it already was.
            mCancelTv.setText("取消订单");
            go_pay_tv.setText("付款");
        } else if (mOrderDetailInfo.getOrder().getStatus().equals("1")) {
            mOrderStatusTv.setText("待发货");
            mPayStatusTv.setText("已支付");
            mCancelTv.setVisibility(View.INVISIBLE);
            go_pay_tv.setText("退款");
        } else if (mOrderDetailInfo.getOrder().getStatus().equals("2")) {
            mOrderStatusTv.setText("待收货");
            mPayStatusTv.setText("已支付");
            mCancelTv.setVisibility(View.INVISIBLE);
            go_pay_tv.setText("确认收货");
        } else if (mOrderDetailInfo.getOrder().getStatus().equals("3")) {
            mOrderStatusTv.setText("已完成");
            mPayStatusTv.setText("已支付");
            mCancelTv.setVisibility(View.VISIBLE);
            mCancelTv.setText("删除订单");
            go_pay_tv.setText("评价");
            // 0未评
            if (mOrderDetailInfo.getOrder().getIscomment().equals("0")) {
                go_pay_tv.setBackgroundResource(R.drawable.bg_yellow_line);
                go_pay_tv.setEnabled(true);
            } else {
                go_pay_tv.setBackgroundResource(R.drawable.bg_gray_rect_line);
                go_pay_tv.setTextColor(getResources().getColor(R.color.main_tab_color_false));
                go_pay_tv.setEnabled(false);
            }
        } else if (mOrderDetailInfo.getOrder().getStatus().equals("4")) {
            mOrderStatusTv.setText("待退款");
            mPayStatusTv.setText("已支付");
            mCancelTv.setVisibility(View.INVISIBLE);
            go_pay_tv.setText("退款申请中");
        }
        // A new adapter is built on each load, so the list matches the latest goods.
        mMyOrderDetailAdapter = new MyOrderDetailAdapter(context, mOrderDetailInfo.getGoods());
        mGoodsListview.setAdapter(mMyOrderDetailAdapter);
    }

    /**
     * Loads the order detail with a GET keyed by the order id, then stores the result and triggers
     * initView.
     */
    private void initOrderDetail(String id) {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams params = new RequestParams();
                params.put("id", id);
                // The headers are added on the shared client before each request, so the current
                // member's user id and token go with it.
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                // Every path through onSuccess and onFailure hides this wait dialog again.
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.get(context, "https://api.shop.example/Order/detail", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // This endpoint signals an error by including a status key next to a
                            // message. A body without that key is taken as the detail itself.
                            if (obj.has("status")) {
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                mOrderDetailInfo = GsonUtil.stringToClass(OrderDetailInfo.class, content);
                                // initView is reached through the handler rather than called here.
                                handler.obtainMessage(REQUEST_SUCCESS).sendToTarget();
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
                // Without a connection nothing is sent, and a no-network toast appears instead.
                LogUtil.showTost(R.string.http_no_net);
            }
        } catch (Exception error) {
            LogUtil.showTost(error.toString());
        }
    }

    /**
     * Cancels an unpaid order. Unlike the detail request, success here means the reply's status
     * equals 200.
     */
    private void cancelOrder(String orderid) {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams params = new RequestParams();
                params.put("orderid", orderid);
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.post(context, "https://api.shop.example/Order/op_cancel", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // A reply without an integer status throws into the catch below, which
                            // only hides the dialog.
                            if (obj.getInt("status") == 200) {
                                // The dialog carries DIALOG_SURE, which handleMessage turns into
                                // the "fresh_layout" broadcast and finish.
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
        } catch (Exception error) {
            LogUtil.showTost(error.toString());
        }
    }

    /**
     * Confirms receipt. On success the screen stays open and reloads through REFRESH_DATA, and the
     * broadcast notifies other receivers of "fresh_layout".
     */
    private void orderComplete(String orderid) {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams params = new RequestParams();
                params.put("orderid", orderid);
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.post(context, "https://api.shop.example/Order/op_complete", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            if (obj.getInt("status") == 200) {
                                LogUtil.showToast("操作成功");
                                // Reloading is posted to the handler, so the new status and button
                                // labels come from a fresh request rather than a local change.
                                handler.obtainMessage(REFRESH_DATA).sendToTarget();
                                Intent intent = new Intent();
                                intent.setAction("fresh_layout");
                                sendBroadcast(intent);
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
        } catch (Exception error) {
            LogUtil.showTost(error.toString());
        }
    }

    /**
     * Deletes a completed order with an HTTP DELETE whose order id is part of the path, so no
     * request parameters are sent.
     */
    private void deleteOrder(String orderid) {
        try {
            if (HttpUtil.haveInternet(context)) {
                String url = "https://api.shop.example/Order/op_delete/orderid/" + orderid;
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.delete(context, url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            if (obj.getInt("status") == 200) {
                                // Same completion path as cancelOrder: the dialog's DIALOG_SURE
                                // code leads to the broadcast and closes the screen.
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
        } catch (Exception error) {
            LogUtil.showTost(error.toString());
        }
    }

    /**
     * 取消退款
     */
    private void cancelReturnMoney(String orderid) {
        try {
            if (HttpUtil.haveInternet(context)) {
                // Reuses the refund endpoint with cancel set to "1" and empty reason and content
                // fields to withdraw a pending refund.
                RequestParams params = new RequestParams();
                params.put("orderid", orderid);
                params.put("cancel", "1");
                params.put("refund_reason", "");
                params.put("refund_content", "");
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.post(context, "https://api.shop.example/Order/op_refund", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // Success closes the screen at once, without the DIALOG_SURE dialog
                            // that cancel and delete show first.
                            if (obj.getInt("status") == 200) {
                                LogUtil.showToast("操作成功");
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
        } catch (Exception error) {
            LogUtil.showTost(error.toString());
        }
    }
}
