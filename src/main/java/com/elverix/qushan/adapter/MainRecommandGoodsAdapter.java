/*
 * Shows recommended goods as cards with a square thumbnail, name, price, a new tag and a sold-out
 * marker, inflating a fresh card on every call. Tapping a card opens GoodsDetailActivity with the
 * goods id under the key goods_detail_id, but only when the item is not flagged as gone. Gone
 * cards ignore taps.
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
import com.elverix.qushan.info.mainFragment.GoodsRecommandInfo;
import com.elverix.qushan.util.ViewHelpUtil;
import com.elverix.qushan.view.CircalImageView;

import java.util.List;

public class MainRecommandGoodsAdapter extends BaseAdapter {

	private List<GoodsRecommandInfo> list;
	private LayoutInflater inflater;
	private Context context;
	public MainRecommandGoodsAdapter(Context context,List<GoodsRecommandInfo> list){
		this.context=context;
		this.list=list;
		inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list!=null?list.size():0;
	}
	public Object getItem(int position) {
		return list!=null?list.get(position):null;
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		final GoodsRecommandInfo mGoodsRecommandInfo=list.get(position);
		convertView=inflater.inflate(R.layout.item_main_recommand_goods, parent,false);		
		CircalImageView mGoodsIv=(CircalImageView) convertView.findViewById(R.id.iv_product);		
		ImageView has_gone_iv=(ImageView) convertView.findViewById(R.id.has_gone_iv);
		TextView mGoodsNameTv=(TextView) convertView.findViewById(R.id.tv_name);
		TextView mGoodsNewPriceTv=(TextView) convertView.findViewById(R.id.tv_new_price);
		TextView mNewTagTv=(TextView) convertView.findViewById(R.id.new_tag_tv);
		mGoodsIv.setType(1);
		// The square side is half the screen width less 15 px. On a 1080 px screen that is 540 -
		// 15 = 525 px each way.
		ViewHelpUtil.setViewLayoutParams(mGoodsIv, QushanApplication.screenWidth/2-15, QushanApplication.screenWidth/2-15);
		QushanApplication.imageLoader.displayImage(mGoodsRecommandInfo.getThumb(), mGoodsIv, QushanApplication.options);
		// Only "0" hides the tag and only "1" shows it. Any other value leaves the visibility the
		// layout declares.
		if(mGoodsRecommandInfo.getIsnew().equals("0")){
			mNewTagTv.setVisibility(View.GONE);
		}else if(mGoodsRecommandInfo.getIsnew().equals("1")){
			mNewTagTv.setVisibility(View.VISIBLE);
		}
		mGoodsNameTv.setText(mGoodsRecommandInfo.getTitle());
		// The price is the rmb string resource followed by the market price exactly as given, with
		// no formatting.
		mGoodsNewPriceTv.setText(context.getResources().getString(R.string.rmb)+mGoodsRecommandInfo.getMarketprice());
		// The same isHasGone flag drives both this marker and the tap check below, so a visible
		// marker always means the card does not navigate.
		if(mGoodsRecommandInfo.isHasGone()){
			has_gone_iv.setVisibility(View.VISIBLE);
		}else{
			has_gone_iv.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mGoodsRecommandInfo.isHasGone() ){//如果商品已经有了货
					Intent mIntent=new Intent(context, GoodsDetailActivity.class);
					mIntent.putExtra("goods_detail_id", mGoodsRecommandInfo.getId());
					context.startActivity(mIntent);
				}
			}
		});
		return convertView;
	}
}
