/*
 * Shows the goods inside one order as a nested list. Each row is inflated anew and filled with the
 * item's thumbnail, title, unit, quantity and price, and has no click handling of its own. Images
 * go through the application-wide image loader and display options.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.info.orderList.OrderListGoodsInfo;

import java.util.List;

public class OrderListGoodsAdapter extends BaseAdapter {

    private List<OrderListGoodsInfo> list;
    private LayoutInflater inflater;

    private Context context;

    public OrderListGoodsAdapter(Context context, List<OrderListGoodsInfo> list) {
        this.context = context;
        this.list = list;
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
        OrderListGoodsInfo mOrderListGoodsInfo = list.get(position);
        View view = inflater.inflate(R.layout.item_order_list_goods, parent, false);
        ImageView mOrderGoodsIv = (ImageView) view.findViewById(R.id.order_goods_iv);
        TextView mGoodsNameTv = (TextView) view.findViewById(R.id.goods_name_tv);
        TextView mSkuValueTv = (TextView) view.findViewById(R.id.sku_value_tv);
        TextView mGoodsNumTv = (TextView) view.findViewById(R.id.goods_num_tv);
        TextView goods_price_tv = (TextView) view.findViewById(R.id.goods_price_tv);


        // Because each row is inflated fresh, no earlier image has to be cleared from the view
        // first.
        QushanApplication.imageLoader.displayImage(mOrderListGoodsInfo.getThumb(), mOrderGoodsIv, QushanApplication.options);
        mGoodsNameTv.setText(mOrderListGoodsInfo.getTitle());
        mSkuValueTv.setText(mOrderListGoodsInfo.getUnit());
        // Quantity is prefixed with "x", e.g. total 2 shows "x2", and price is prefixed with the
        // currency string resource.
        mGoodsNumTv.setText("x" + mOrderListGoodsInfo.getTotal());
        goods_price_tv.setText(context.getResources().getString(R.string.rmb) + mOrderListGoodsInfo.getPrice());
        return view;
    }
}
