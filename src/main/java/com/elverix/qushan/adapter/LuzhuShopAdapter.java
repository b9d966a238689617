/*
 * Binds gift tickets to rows showing a thumbnail, title, credit cost with a fixed suffix and a
 * struck-through cash price. Recycled rows are reused through a ViewHodler kept in the view's tag.
 * Tapping a row's button only calls LogUtil.showNotbuilding and uses none of the row's data.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.info.mainLuzhuShop.LuzhuGiftsTicketInfo;
import com.elverix.qushan.util.LogUtil;

import java.util.List;

public class LuzhuShopAdapter extends BaseAdapter {

	/**
	 * Holder of the row currently being bound. It is reassigned on every getView call, so it only
	 * refers to the right row during that call.
	 */
	private ViewHodler mViewHodler;
	private List<LuzhuGiftsTicketInfo> list;
	private LayoutInflater inflater;
	private Context context;
	public LuzhuShopAdapter(Context context,List<LuzhuGiftsTicketInfo> list){
		this.context=context;
		this.list=list;
		inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list!=null?list.size():0;
	}
	public Object getItem(int position) {
		return list!=null ? list.get(position):null;
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		final LuzhuGiftsTicketInfo mLuzhuGiftsTicketInfo=list.get(position);
		// Only a fresh inflation looks up the child views. A recycled row gets its holder back
		// from the tag, which is why setTag must follow the lookups.
		if(convertView==null){
			mViewHodler=new ViewHodler();
			convertView=inflater.inflate(R.layout.item_luzhu_shop_goods, parent, false);			
			mViewHodler.goods_iv=(ImageView) convertView.findViewById(R.id.goods_iv);
			mViewHodler.goods_name_tv=(TextView) convertView.findViewById(R.id.goods_name_tv);
			mViewHodler.luzhu_need_tv=(TextView) convertView.findViewById(R.id.luzhu_need_tv);
			mViewHodler.price_tv=(TextView) convertView.findViewById(R.id.price_tv);
			mViewHodler.rechange_bt=(Button) convertView.findViewById(R.id.rechange_bt);
			convertView.setTag(mViewHodler);
		}else{
			mViewHodler=(ViewHodler) convertView.getTag();
		}
		QushanApplication.imageLoader.displayImage(mLuzhuGiftsTicketInfo.getThumb(), mViewHodler.goods_iv, QushanApplication.options);
		mViewHodler.goods_name_tv.setText(mLuzhuGiftsTicketInfo.getTitle());
		mViewHodler.luzhu_need_tv.setText(mLuzhuGiftsTicketInfo.getCredit()+"露珠");
		mViewHodler.price_tv.setText(context.getResources().getString(R.string.rmb)+mLuzhuGiftsTicketInfo.getPrice());
		// The strike flag is OR-ed into the existing paint flags, so other flags are kept.
		// Rebinding a recycled row that already has the flag changes nothing.
		mViewHodler.price_tv.getPaint().setFlags(mViewHodler.price_tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// The listener is assigned on every bind, replacing the one a recycled button held.
		mViewHodler.rechange_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.showNotbuilding();
			}
		});
		return convertView;
	}
	class ViewHodler{
		private ImageView goods_iv;
		private TextView goods_name_tv;
		private TextView luzhu_need_tv;
		private TextView price_tv;
		private Button rechange_bt;
	}
}
