/*
 * Lists the goods in an order confirmation for display only. Each row shows a thumbnail, a title,
 * the option title, the price with the currency prefix and the quantity. No listeners are
 * attached, so rows do nothing when tapped. Every call inflates a new row from the order-detail
 * goods layout.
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
import com.elverix.qushan.info.checkGoodFragment.CheckGoodsInfo;

import java.util.List;

/**
 * 包裹确认订单里的商品列表, 只显示
 */
public class SureCheckAdapter extends BaseAdapter {

    private List<CheckGoodsInfo> list;
    private Context context;
    private LayoutInflater inflater;

    public SureCheckAdapter(Context context, List<CheckGoodsInfo> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckGoodsInfo mCheckGoodsInfo = list.get(position);
        // A new row is inflated on every call, so the image and texts set below can't mix with
        // those of another row.
        convertView = inflater.inflate(R.layout.item_order_detail_goods, parent, false);
        ImageView mGoodsIv = (ImageView) convertView.findViewById(R.id.order_goods_iv);
        TextView mGoodsNameTv = (TextView) convertView.findViewById(R.id.goods_name_tv);
        TextView mSkuValueTv = (TextView) convertView.findViewById(R.id.sku_value_tv);
        TextView mGoodsPriceTv = (TextView) convertView.findViewById(R.id.goods_price_tv);
        TextView mGoodsNumTv = (TextView) convertView.findViewById(R.id.goods_num_tv);
        // The image request goes to the shared application loader, which may fill the view after
        // getView returns.
        QushanApplication.imageLoader.displayImage(mCheckGoodsInfo.getThumb(), mGoodsIv, QushanApplication.options);
        mGoodsNameTv.setText(mCheckGoodsInfo.getTitle());
        mSkuValueTv.setText(mCheckGoodsInfo.getOptiontitle());
        // The currency resource is read from the context on every call and put in front of
        // marketprice exactly as sent.
        mGoodsPriceTv.setText(context.getResources().getString(R.string.rmb) + mCheckGoodsInfo.getMarketprice());
        // The quantity shows with an "x" prefix: a total of "3" appears as "x3".
        mGoodsNumTv.setText("x" + mCheckGoodsInfo.getTotal());
        return convertView;
    }
}
