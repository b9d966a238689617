/*
 * Binds cart rows (ItemCartGoodsInfo) to item_cart_goods views and turns taps into messages to the
 * owner's Handler, using CartFragment's codes. Checkbox and delete taps only report the row index
 * and the requested state. The list itself is changed by whoever handles the message. Quantity
 * taps first post the new total to the server. Only after a successful reply does the adapter
 * broadcast "cart_update_count" with the server's cart count and send CAHNGE_NUM, so the shown
 * count changes only through the handler.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.activity.GoodsDetailActivity;
import com.elverix.qushan.fragment.CartFragment;
import com.elverix.qushan.info.ItemCartGoodsInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

/**
 *这个是我们的购物车的ListView的适配器
 */
public class CartAdapter extends BaseAdapter {
    private Context context;		//上下文对象
    private LayoutInflater inflater; //将xml文件转换成对应的View对象
    private List<ItemCartGoodsInfo> list;       //界面渲染的内容数组
    private Handler handler;        //传handler给Fragment去处理一些事件
    /**
     * Valid only inside one getView call; the click listeners read the captured item and position,
     * never this field.
     */
    private ViewHolder holder;

    public CartAdapter(Context context, List<ItemCartGoodsInfo> list, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of throwing.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is null; an index past the end still throws from the list.
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the row position, not the item, so they shift when rows are removed.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemCartGoodsInfo mItemCartGoodsInfo = list.get(position);  //通过list来获取到对应position的bean对象
        // New rows are inflated against parent without attaching, and their holder goes in the
        // tag. Recycled rows get their holder back from that tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_cart_goods, parent, false); //通过Inflate将xml转换成对应的View对象
            holder.mSelectCheckBox = (CheckBox) convertView.findViewById(R.id.item_select);
            holder.mGoodsIv = (ImageView) convertView.findViewById(R.id.goods_iv);
            holder.mDeleteIv = (ImageView) convertView.findViewById(R.id.price_iv);
            holder.mCartMinusRl = (RelativeLayout) convertView.findViewById(R.id.minus_rl);
            holder.mCartPlusRl = (RelativeLayout) convertView.findViewById(R.id.plus_rl);
            holder.mGoodsNameTv = (TextView) convertView.findViewById(R.id.goods_name_tv);
            holder.mSkuTv = (TextView) convertView.findViewById(R.id.sku_tv);
            holder.mPriceTv = (TextView) convertView.findViewById(R.id.price_tv);
            holder.mNumTv = (TextView) convertView.findViewById(R.id.count_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        QushanApplication.imageLoader.displayImage(mItemCartGoodsInfo.getThumb(), holder.mGoodsIv, QushanApplication.options);
        holder.mGoodsNameTv.setText(mItemCartGoodsInfo.getTitle());
        // The unit and the option title are joined by a tab when the title is non-empty, e.g. unit
        // "box" and title "red" give "box\tred"; otherwise only the unit is shown.
        if (mItemCartGoodsInfo.getOptiontitle() != null && !mItemCartGoodsInfo.getOptiontitle().isEmpty()) {
            holder.mSkuTv.setText(mItemCartGoodsInfo.getUnit() + "\t" + mItemCartGoodsInfo.getOptiontitle());
        } else {
            holder.mSkuTv.setText(mItemCartGoodsInfo.getUnit());
        }
        holder.mPriceTv.setText(context.getResources().getString(R.string.rmb) + mItemCartGoodsInfo.getMarketprice());
        holder.mNumTv.setText(mItemCartGoodsInfo.getTotal());
        holder.mDeleteIv.setVisibility(View.VISIBLE);
        // Views are recycled, so the box is set from the model on every bind instead of keeping
        // the previous row's state.
        if (mItemCartGoodsInfo.isCheck()) {
            holder.mSelectCheckBox.setChecked(true);
        } else {
            holder.mSelectCheckBox.setChecked(false);
        }

        // Listeners are replaced on each bind so they capture this row's position and item, not
        // those of the row the view last showed.
        holder.mGoodsIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                intent.putExtra("goods_detail_id", mItemCartGoodsInfo.getGoodsid());
                context.startActivity(intent);
            }
        });
        holder.mSelectCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // arg1 is the row and arg2 the requested state: 1 to check, 0 to uncheck. It is
                // worked out from the model's flag, not from the box's own toggled state.
                if (!mItemCartGoodsInfo.isCheck()) {
                    handler.obtainMessage(CartFragment.CAHNGE_CHECKBOX, position, 1).sendToTarget();
                } else {
                    handler.obtainMessage(CartFragment.CAHNGE_CHECKBOX, position, 0).sendToTarget();
                }
            }
        });
        holder.mDeleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // arg1 carries the row index; arg2 is unused and set to 0.
                handler.obtainMessage(CartFragment.DELETE_ACTION_REQUEST, position, 0).sendToTarget();
            }
        });
        holder.mCartMinusRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Total is stored as text and parsed here, so non-numeric text throws. The floor
                // is 1: a total of 1 only toasts, while a total of 3 requests 2.
                int num = Integer.valueOf(mItemCartGoodsInfo.getTotal());
                if (num == 1) {
                    LogUtil.showToast("购买数量不能少于1");
                } else {
                    updateCartNum(mItemCartGoodsInfo.getId(), mItemCartGoodsInfo.getGoodsid(), position, num - 1);
                }
            }
        });
        holder.mCartPlusRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Integer.valueOf(mItemCartGoodsInfo.getTotal());
                // The ceiling is the stock: a total of 5 with a stock of 5 toasts, while 4 with a
                // stock of 5 requests 5.
                if (num == Integer.valueOf(mItemCartGoodsInfo.getStock())) {
                    LogUtil.showToast("购买数量已达最大值");
                } else {
                    updateCartNum(mItemCartGoodsInfo.getId(), mItemCartGoodsInfo.getGoodsid(), position, num + 1);
                }
            }
        });
        return convertView;
    }

    /**
     * Posts the cart row id, the goods id and the new total. The list is not touched here;
     * CAHNGE_NUM carries the position in arg1 and the new total in arg2 for the handler to apply.
     */
    private void updateCartNum(String goodsCartId, String goodsId, final int position, final int num) {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("id", goodsCartId);
                requestParams.put("goodsid", goodsId);
                requestParams.put("total", String.valueOf(num));
                // These headers stay on the shared client for later requests too.
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.post(context, "https://api.example/Shop/cart_update_num", requestParams,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                try {
                                    DialogUtil.hideHubWaitDialog();

                                    JSONObject obj = new JSONObject(content);
                                    // Errors are detected by the substring "status" anywhere in
                                    // the raw reply, not only as a key.
                                    if (content.contains("status")) {
                                        LogUtil.showToast(obj.getString("message"));
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setAction("cart_update_count");
                                        // The reply is parsed again for "cartcount"; if that key
                                        // is missing, this throws into the catch below, and
                                        // neither the broadcast nor CAHNGE_NUM is sent.
                                        intent.putExtra("cartcount", new JSONObject(content).getString("cartcount"));
                                        context.sendBroadcast(intent);
                                        handler.obtainMessage(CartFragment.CAHNGE_NUM, position, num).sendToTarget();
                                    }

                                } catch (Exception e) {
                                    // A reply that fails to parse leaves the count unchanged and
                                    // only hides the dialog.
                                    DialogUtil.hideHubWaitDialog();
                                }
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                super.onFailure(error);
                                // A network failure only hides the dialog; no toast, and the count
                                // stays as it was.
                                DialogUtil.hideHubWaitDialog();
                            }
                        }
                );
            } else {
                // Offline, no request is made and the shown count stays as it was.
                LogUtil.showTost(R.string.http_no_net);
            }
        } catch (Exception error) {
            LogUtil.showTost(error.toString());
        }
    }

    /**
     * Caches the child views of one row view, so each view's lookups happen only when it is first
     * inflated.
     */
    private static class ViewHolder {
        private CheckBox mSelectCheckBox;
        private ImageView mGoodsIv;
        private ImageView mDeleteIv;
        private RelativeLayout mCartMinusRl;
        private RelativeLayout mCartPlusRl;
        private TextView mGoodsNameTv;
        private TextView mSkuTv;
        private TextView mNumTv;
        private TextView mPriceTv;
    }
}
