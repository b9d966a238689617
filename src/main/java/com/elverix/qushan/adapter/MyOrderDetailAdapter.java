/*
 * Renders the goods lines of one order as read-only rows showing thumbnail, title, unit, price and
 * quantity. It has no click handling and does not change the list it is given.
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
import com.elverix.qushan.info.orderDetail.OrderGoodsInfo;

import java.util.List;

public class MyOrderDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<OrderGoodsInfo> goods;
	private Context context;
	public MyOrderDetailAdapter(Context context,List<OrderGoodsInfo> goods){
		this.context=context;
		this.goods=goods;
		inflater=LayoutInflater.from(context);
	}	
	@Override
	public int getCount() {
		return goods!=null?goods.size():0;
	}
	public Object getItem(int position) {
		return goods!=null ? goods.get(position):null;
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderGoodsInfo mOrderGoodsInfo=goods.get(position);
		// A new row is inflated on each call rather than reusing convertView, so every field is
		// set from scratch.
		convertView=inflater.inflate(R.layout.item_order_detail_goods, parent,false);
		ImageView mOrderGoodsIv=(ImageView) convertView.findViewById(R.id.order_goods_iv);
		TextView mGoodsNameTv=(TextView) convertView.findViewById(R.id.goods_name_tv);
		TextView mSkuValueTv=(TextView) convertView.findViewById(R.id.sku_value_tv);
		TextView mGoodsPriceTv=(TextView) convertView.findViewById(R.id.goods_price_tv);
		TextView mGoodsNumTv=(TextView) convertView.findViewById(R.id.goods_num_tv);
		QushanApplication.imageLoader.displayImage(mOrderGoodsInfo.getThumb(), mOrderGoodsIv, QushanApplication.options);
		mGoodsNameTv.setText(mOrderGoodsInfo.getTitle());
		// The sku value view shows the item's unit string as given.
		mSkuValueTv.setText(mOrderGoodsInfo.getUnit());
		// The price text is the rmb string resource joined to the raw price, so any formatting has
		// to come from the data.
		mGoodsPriceTv.setText(context.getResources().getString(R.string.rmb)+mOrderGoodsInfo.getPrice());
		// The quantity is prefixed with a literal x, so a total of 3 shows as x3.
		mGoodsNumTv.setText("x"+mOrderGoodsInfo.getTotal());
		return convertView;
	}
}
