/*
 * Shows special-page goods as tiles with a thumbnail, a title and a price carrying the currency
 * string as prefix. A sold-out overlay appears when stock is missing or zero. Tapping a tile opens
 * GoodsDetailActivity with the goods id, but sold-out tiles ignore taps. The overlay and the tap
 * check use the same hasGone flag, so what the user sees always matches what a tap does.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.activity.GoodsDetailActivity;
import com.elverix.qushan.info.mainFragment.SpecialsGoodsInfo;
import com.elverix.qushan.view.CircalImageView;

import java.util.List;

/**
 * 专题页的商品网格
 */
public class SpecialGoodsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<SpecialsGoodsInfo> list;

    public SpecialGoodsAdapter(Context context, List<SpecialsGoodsInfo> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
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
        // final because the click listener reads the goods id after getView returns.
        final SpecialsGoodsInfo mSpecialsGoodsInfo = list.get(position);
        // A new tile is inflated on every call, so the overlay visibility and listener below
        // always start from the layout defaults.
        convertView = inflater.inflate(R.layout.item_main_special_goods, parent, false);
        CircalImageView mProductIv = (CircalImageView) convertView.findViewById(R.id.iv_product);
        ImageView has_gone_iv = (ImageView) convertView.findViewById(R.id.has_gone_iv);
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tv_new_price = (TextView) convertView.findViewById(R.id.tv_new_price);
        mProductIv.setType(1);
        QushanApplication.imageLoader.displayImage(mSpecialsGoodsInfo.getThumb(), mProductIv,
                QushanApplication.options);
        tv_name.setText(mSpecialsGoodsInfo.getTitle());
        // The price shows as the currency resource followed by marketprice exactly as sent, with
        // no formatting.
        tv_new_price.setText(context.getResources().getString(R.string.rmb)
                + mSpecialsGoodsInfo.getMarketprice());
        // 库存为"0"或空时显示已售完，且不能进入详情
        final boolean hasGone = mSpecialsGoodsInfo.getTotal() == null
                || mSpecialsGoodsInfo.getTotal().equals("0") || mSpecialsGoodsInfo.getTotal().isEmpty();
        // The null test comes first, so equals and isEmpty never run on null. A total of "00" or "
        // " is not caught and counts as in stock.
        has_gone_iv.setVisibility(hasGone ? View.VISIBLE : View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A sold-out tile does nothing on tap; it opens no screen and gives no message.
                if (!hasGone) {
                    Intent mIntent = new Intent(context, GoodsDetailActivity.class);
                    // The detail screen reads the id under the key "goods_detail_id".
                    mIntent.putExtra("goods_detail_id", mSpecialsGoodsInfo.getId());
                    context.startActivity(mIntent);
                }
            }
        });
        return convertView;
    }
}
