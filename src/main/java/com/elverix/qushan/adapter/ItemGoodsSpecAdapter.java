/*
 * Lists the values of one spec group as tappable labels and highlights those whose info reports
 * checked. Taps are reported to the owner's Handler; the adapter does not change the selection
 * itself. The group index given at construction travels with every tap message, so one Handler can
 * serve several of these adapters, one per group.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elverix.qushan.R;
import com.elverix.qushan.info.goodsDetail.ItemGoodsSpecInfo;

import java.util.List;

public class ItemGoodsSpecAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<ItemGoodsSpecInfo> items;
	private Handler handler;
	/**
	 * Index of the spec group this adapter shows. It is sent as arg1 of each tap message and is
	 * fixed at construction.
	 */
	private int ExtendsPosition;
	public ItemGoodsSpecAdapter(Context context,List<ItemGoodsSpecInfo> items,Handler handler,int ExtendsPosition){
		this.context=context;
		this.items=items;
		this.handler=handler;
		this.ExtendsPosition=ExtendsPosition;
		inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return items!=null?items.size():0;
	}
	public Object getItem(int position) {
		return items!=null ? items.get(position):null;
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ItemGoodsSpecInfo mItemGoodsSpecInfo=items.get(position);
		// A new row is inflated on every call and convertView is discarded, so colours and the
		// click listener never carry over from another position.
		convertView=inflater.inflate(R.layout.item_goods_spec_detail, parent, false);		
		TextView mValueTv=(TextView) convertView.findViewById(R.id.value_tv);
		mValueTv.setText(mItemGoodsSpecInfo.getTitle());
		if(mItemGoodsSpecInfo.isCheck()){
			mValueTv.setTextColor(context.getResources().getColor(R.color.color_white));
			mValueTv.setBackgroundResource(R.drawable.bg_goods_spec_t);
		}else{
			mValueTv.setTextColor(context.getResources().getColor(R.color.main_tab_color_false));
			mValueTv.setBackgroundResource(R.drawable.bg_goods_spec_f);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 2: spec item changed; arg1 = spec group, arg2 = item in group
				handler.obtainMessage(2, ExtendsPosition, position).sendToTarget();
			}
		});
		return convertView;
	}
}
