/*
 * Binds each GoodsInfo of the order confirmation list to a row showing image, title, price and
 * quantity, caching the row's views in a ViewHolder stored in the row's tag. The minus and plus
 * buttons send the new quantity to the cart update endpoint through updateCartNum, and the shown
 * count is not changed locally. On a success reply, updateCartNum sends a message to the Handler
 * with the row position and the new quantity, leaving the list change to whoever handles that
 * message. idsArray is read at the same position as goodsList, so the two must stay aligned.
 * Tapping the image opens the goods detail screen.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.activity.GoodsDetailActivity;
import com.elverix.qushan.activity.OrderSureActivity;
import com.elverix.qushan.info.orderSure.GoodsInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class OrderSureGoodsAdapter extends BaseAdapter {

    private List<GoodsInfo> goodsList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Reassigned on every getView call to the holder of the row currently being bound.
     */
    private ViewHolder viewHolder;
    /**
     * Cart record ids, read by row position and sent as the "id" parameter of the quantity update.
     */
    private String[] idsArray;
    /**
     * Receives UPDATE_GOODS_NUM_SUEECSS messages carrying arg1 = row position and arg2 = new
     * quantity.
     */
    private Handler handler;

    public OrderSureGoodsAdapter(Context context, List<GoodsInfo> goodsList, String[] idsArray, Handler handler) {
        this.context = context;
        this.goodsList = goodsList;
        this.idsArray = idsArray;
        this.handler = handler;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // A null list is reported as empty, so the list shows no rows instead of failing.
        return goodsList != null ? goodsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return goodsList != null ? goodsList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GoodsInfo mGoodsInfo = goodsList.get(position);
        // Inflates and looks up views only when no recycled row is offered; a recycled row gets
        // its holder back from the tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_order_sure_goods, parent, false);
            viewHolder.mGoodsIv = (ImageView) convertView.findViewById(R.id.goods_iv);
            viewHolder.mGoodsNameTv = (TextView) convertView.findViewById(R.id.goods_name_tv);
            viewHolder.mPriceTv = (TextView) convertView.findViewById(R.id.price_iv);
            viewHolder.mCountTv = (TextView) convertView.findViewById(R.id.count_tv);
            viewHolder.mCartMinusRl = (RelativeLayout) convertView.findViewById(R.id.minus_rl);
            viewHolder.mCartPlusRl = (RelativeLayout) convertView.findViewById(R.id.plus_rl);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The thumbnail loads asynchronously through the shared application image loader and
        // display options.
        QushanApplication.imageLoader.displayImage(mGoodsInfo.getThumb(),viewHolder.mGoodsIv,QushanApplication.options);
        // The quantity is a string here and is parsed with Integer.valueOf in the click handlers,
        // so it must hold a decimal integer or those handlers throw NumberFormatException.
        viewHolder.mCountTv.setText(mGoodsInfo.getTotal());
        viewHolder.mGoodsNameTv.setText(mGoodsInfo.getTitle());
        // The currency symbol from resources is prefixed to the market price string as given, for
        // example symbol + "12.50".
        viewHolder.mPriceTv.setText(context.getResources().getString(R.string.rmb) + mGoodsInfo.getMarketprice());
        // Listeners are attached again on every bind so they capture this row's position and
        // GoodsInfo, including on a recycled row.
        viewHolder.mCartMinusRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Integer.valueOf(mGoodsInfo.getTotal());
                // Quantity 1 is the floor: a total of "1" only shows a toast, while a total of "3"
                // requests 2.
                if (num == 1) {
                    LogUtil.showToast("购买数量不能少于1");
                } else {
                    updateCartNum(idsArray[position], mGoodsInfo.getGoodsid(),position, num - 1,viewHolder.mCountTv);
                }
            }
        });
        viewHolder.mCartPlusRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Integer.valueOf(mGoodsInfo.getTotal());
                // No upper limit is checked here, so a total of "3" requests 4 and any cap is left
                // to the server reply.
                updateCartNum(idsArray[position], mGoodsInfo.getGoodsid(),position, num + 1,viewHolder.mCountTv);
            }
        });
        //查看商品详情
        viewHolder.mGoodsIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //商品详情界面
                Intent intent = new Intent(context,GoodsDetailActivity.class);
                // The detail screen reads the goods id from the "goods_detail_id" extra.
                intent.putExtra("goods_detail_id",mGoodsInfo.getGoodsid());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * 更改购物车里商品数量
     */
    private void updateCartNum(String id, String goodsId,final int position,final int num,final TextView mCountTv) {
        try {
            // Without a connection, only the no-network toast is shown and no request is made.
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("id", id);
                requestParams.put("goodsid", goodsId);
                requestParams.put("total", String.valueOf(num));
                // Headers are set on the shared application client, so they also go with later
                // requests made through it; an empty user id or token is sent as an empty header.
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty()?"":MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty()?"":MemberUtil.getMemberInfo(context).getToken());
                // The wait dialog opens before the post, and the success, parse error and failure
                // paths each close it.
                DialogUtil.showHubWaitDialog(context,"加载中...");
                QushanApplication.client.post(context, "https://api.shop.example/Shop/cart_update_num", requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try{
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // Any reply whose raw text contains "status" is treated as an error
                            // and its "message" is shown; any other parsable JSON reply counts as
                            // success.
                            if (content.contains("status")) {
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                // The new quantity reaches the screen only through this message,
                                // so the count shown in the row changes only when the handler
                                // refreshes the data.
                                handler.obtainMessage(OrderSureActivity.UPDATE_GOODS_NUM_SUEECSS,position,num).sendToTarget();
                            }
                        }catch (Exception e){
                            // Unparsable replies, or replies missing "message", just close the
                            // dialog without any feedback.
                            DialogUtil.hideHubWaitDialog();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        // Network failures close the dialog and show nothing.
                        DialogUtil.hideHubWaitDialog();
                    }
                });
            } else {
                LogUtil.showTost(R.string.http_no_net);
            }
        } catch (Exception error) {
            // Exceptions thrown while building the request, such as from reading member info, are
            // shown as their toString text.
            LogUtil.showTost(error.toString());
        }
    }

    /**
     * Caches one row's child views so getView can rebind a recycled row without looking them up
     * again.
     */
    class ViewHolder {
        private ImageView mGoodsIv;
        private TextView mGoodsNameTv, mPriceTv,mCountTv;
        private RelativeLayout mCartMinusRl, mCartPlusRl;
    }
}
