/*
 * Renders one row per order, each holding a nested list of its goods, and wires two action buttons
 * whose labels and effects depend on the order's status code and status text. Some actions run in
 * place: they open payment, refund, comment or detail screens by intent with the order id, or
 * confirm receipt through orderComplete. Cancel, delete and cancelling a refund request are posted
 * to the activity's handler with the row position as arg1, and the activity does the work.
 * orderComplete posts to the server and, on status 200, sends message code 5 to that same handler.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.activity.CommentActivity;
import com.elverix.qushan.activity.MyOrderDetailActivity;
import com.elverix.qushan.activity.MyOrderListActivity;
import com.elverix.qushan.activity.PayMethodActivity;
import com.elverix.qushan.activity.ReturnMoneyActivity;
import com.elverix.qushan.info.orderList.ItemOrderListInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.view.ListViewForScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class OrderListAdapter extends BaseAdapter {

    private List<ItemOrderListInfo> list;
    private LayoutInflater inflater;

    private Context context;
    private Handler handler;

    public OrderListAdapter(Context context, List<ItemOrderListInfo> list, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return list != null ? list.size() : 0;
    }

    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemOrderListInfo mItemOrderListInfo = list.get(position);
        // Each row is inflated fresh, so the status branches only change what differs from the
        // layout, and status "0" keeps both buttons visible with their default look.
        View view = inflater.inflate(R.layout.item_order, parent, false);
        TextView mSnTv = (TextView) view.findViewById(R.id.sn_tv);
        TextView mOrderStatusTv = (TextView) view.findViewById(R.id.order_status_tv);
        TextView mOrderNumTv = (TextView) view.findViewById(R.id.order_num_tv);
        TextView mOrderPriceTv = (TextView) view.findViewById(R.id.order_price_tv);
        TextView mDelOrderTv = (TextView) view.findViewById(R.id.del_order_tv);
        TextView mGoBuyStatusTv = (TextView) view.findViewById(R.id.go_buy_status_tv);
        ListViewForScrollView mCartItemListview = (ListViewForScrollView) view.findViewById(R.id.cart_item_listview);
        mSnTv.setText(mItemOrderListInfo.getOrdersn());
        mOrderStatusTv.setText(mItemOrderListInfo.getStatusstr());
        // The label reads "共N件商品" (N items in total), e.g. goodscount 3 gives "共3件商品".
        mOrderNumTv.setText("共" + mItemOrderListInfo.getGoodscount() + "件商品");
        mOrderPriceTv.setText(context.getResources().getString(R.string.rmb) + mItemOrderListInfo.getPrice());
        // Status "0" offers cancel and pay. "1" hides cancel and shows refund when awaiting
        // shipment ("待发货") or a refund-in-progress label when awaiting refund ("待退款"). "2" shows
        // only confirm receipt, "3" offers review, and "4" shows only the refund-in-progress
        // label. Other codes leave layout defaults.
        if (mItemOrderListInfo.getStatus().equals("0")) {
            mDelOrderTv.setText("取消");
            mGoBuyStatusTv.setText("付款");
        } else if (mItemOrderListInfo.getStatus().equals("1")) {
            mDelOrderTv.setVisibility(View.GONE);
            if (mItemOrderListInfo.getStatusstr().equals("待发货")) {
                mGoBuyStatusTv.setText("退款");
            } else if (mItemOrderListInfo.getStatusstr().equals("待退款")) {
                mGoBuyStatusTv.setText("申请退款中");
            }
        } else if (mItemOrderListInfo.getStatus().equals("2")) {
            // The delete text is set but the button is hidden, so for status "2" only confirm
            // receipt can be tapped.
            mDelOrderTv.setText("删除订单");
            mGoBuyStatusTv.setText("确认收货");
            mDelOrderTv.setVisibility(View.GONE);
        } else if (mItemOrderListInfo.getStatus().equals("3")) {
            mDelOrderTv.setText("删除订单");
            // A status text of "交易完成" (trade complete) counts as already reviewed, so the button
            // gets another background and is disabled and cannot open the comment screen.
            if (mItemOrderListInfo.getStatusstr().equals("交易完成")) {
                mGoBuyStatusTv.setBackgroundResource(R.drawable.bg_enable_rect_circle);
                mGoBuyStatusTv.setEnabled(false);
                mGoBuyStatusTv.setText("已评价");
            } else {
                mGoBuyStatusTv.setBackgroundResource(R.drawable.bg_gray_rect);
                mGoBuyStatusTv.setEnabled(true);
                mGoBuyStatusTv.setText("评价");
            }
        } else if (mItemOrderListInfo.getStatus().equals("4")) {
            mDelOrderTv.setVisibility(View.GONE);
            mGoBuyStatusTv.setText("申请退款中");
        }
        // Each order row builds its own goods adapter, and that adapter's count guards a null
        // goods list, giving an empty nested list.
        mCartItemListview.setAdapter(new OrderListGoodsAdapter(context, mItemOrderListInfo.getGoods()));
        mCartItemListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped goods position is ignored, so any goods item opens the detail screen
                // for the whole order.
                Intent intent = new Intent(context, MyOrderDetailActivity.class);
                intent.putExtra("order_id", mItemOrderListInfo.getId());
                context.startActivity(intent);
            }
        });
        mDelOrderTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemOrderListInfo.getStatus().equals("0")) {
                    handler.obtainMessage(MyOrderListActivity.CANCEL_ORDER, position, 0).sendToTarget();
                } else if (mItemOrderListInfo.getStatus().equals("2")) {
                    handler.obtainMessage(MyOrderListActivity.DELETE_ORDER, position, 0).sendToTarget();
                } else if (mItemOrderListInfo.getStatus().equals("3")) {
                    handler.obtainMessage(MyOrderListActivity.DELETE_ORDER, position, 0).sendToTarget();
                }
            }
        });
        mGoBuyStatusTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This mirrors the labels chosen above. Status "4", and status "1" with any other
                // status text, do nothing on tap.
                if (mItemOrderListInfo.getStatus().equals("0")) {
                    Intent intent = new Intent(context, PayMethodActivity.class);
                    intent.putExtra("order_id", mItemOrderListInfo.getId());
                    context.startActivity(intent);
                } else if (mItemOrderListInfo.getStatus().equals("2")) {
                    orderComplete(mItemOrderListInfo.getId());
                } else if (mItemOrderListInfo.getStatus().equals("3")) {
                    Intent intent = new Intent(context, CommentActivity.class);
                    intent.putExtra("order_id", mItemOrderListInfo.getId());
                    context.startActivity(intent);
                } else if (mItemOrderListInfo.getStatus().equals("1")) {
                    if (mItemOrderListInfo.getStatusstr().equals("待发货")) {
                        Intent intent = new Intent(context, ReturnMoneyActivity.class);
                        intent.putExtra("order_id", mItemOrderListInfo.getId());
                        context.startActivity(intent);
                    } else if (mItemOrderListInfo.getStatusstr().equals("待退款")) {
                        handler.obtainMessage(MyOrderListActivity.CANCEL_RETURN_ORDER, position, 0).sendToTarget();
                    }
                }
            }
        });
        return view;
    }

    /**
     * Confirms receipt of an order by id. Without network it only shows a toast, and any exception
     * while preparing or posting the request becomes a toast instead of propagating.
     */
    private void orderComplete(String orderid) {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("orderid", orderid);
                // The headers go on the application-wide client rather than on this single
                // request, and both are read again from the stored member info on each call.
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                // The wait dialog shown here is hidden on each response path: success, a JSON
                // parse failure and network failure.
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.post(context, "https://api.shop.example/Order/op_complete", requestParams,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                try {
                                    DialogUtil.hideHubWaitDialog();
                                    JSONObject obj = new JSONObject(content);
                                    // Only status 200 counts as success. Any other status shows
                                    // the server's message field, and a parse error or missing
                                    // field falls into the catch, which only hides the dialog.
                                    if (obj.getInt("status") == 200) {
                                        LogUtil.showToast("操作成功");
                                        handler.obtainMessage(5).sendToTarget();
                                    } else {
                                        LogUtil.showToast(obj.getString("message"));
                                    }
                                } catch (Exception error) {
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
