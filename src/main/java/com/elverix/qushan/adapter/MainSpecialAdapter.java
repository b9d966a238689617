/*
 * Builds one row per special: a full-width cover banner above a LinearLayout that is filled at
 * bind time with one tile per goods item plus a trailing more tile. Tiles and banner start
 * activities directly through the stored Context. In-stock goods open GoodsDetailActivity with
 * their id, while the banner and the more tile both open SpecialsActivity with the special's id as
 * a string under the key id. Every call inflates a new row, so the tile container starts empty and
 * tiles are never added twice.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.activity.GoodsDetailActivity;
import com.elverix.qushan.activity.SpecialsActivity;
import com.elverix.qushan.info.mainFragment.SpecialsGoodsInfo;
import com.elverix.qushan.info.mainFragment.SpecialsInfo;
import com.elverix.qushan.util.ViewHelpUtil;
import com.elverix.qushan.view.CircalImageView;

import java.util.List;

public class MainSpecialAdapter extends BaseAdapter {

	private List<SpecialsInfo> specials;
	private LayoutInflater inflater;
	private Context context;
	public MainSpecialAdapter(Context context,List<SpecialsInfo> specials){
		this.context=context;
		this.specials=specials;
		inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return specials!=null?specials.size():0;
	}
	@Override
	public Object getItem(int i) {
		return specials!=null?specials.get(i):null;
	}
	@Override
	public long getItemId(int i) {
		return i;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SpecialsInfo mSpecialsInfo=specials.get(position);		
		convertView=inflater.inflate(R.layout.item_main_speical, parent,false);
		ImageView special_iv=(ImageView) convertView.findViewById(R.id.special_iv);
		LinearLayout mSpecialGoodsListview=(LinearLayout) convertView.findViewById(R.id.id_horizontalview_layout);
		// The banner height keeps a 600:281 ratio using integer division. A 1080 px screen gives
		// 1080*281/600 = 505 px.
		ViewHelpUtil.setViewLayoutParams(special_iv, QushanApplication.screenWidth, QushanApplication.screenWidth*281/600);
		QushanApplication.imageLoader.displayImage(mSpecialsInfo.getCover(), special_iv, QushanApplication.options);
		// The loop runs size()+1 times. Indices below size build goods tiles and the last index
		// builds the more tile, so an empty list still yields just the more tile.
		for(int i=0;i<mSpecialsInfo.getList().size()+1;i++){//将产品加入到横向ListView里
			// An exception while building one tile is caught here, so that tile is not added and
			// the loop goes on with the next index.
			try{
				if(i!=mSpecialsInfo.getList().size()){
					final SpecialsGoodsInfo mSpecialsGoodsInfo=mSpecialsInfo.getList().get(i);
					FrameLayout tabLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.item_main_special_goods,null);
					CircalImageView mProductIv = (CircalImageView) tabLayout.findViewById(R.id.iv_product); 
					ImageView has_gone_iv=(ImageView) tabLayout.findViewById(R.id.has_gone_iv);
					TextView tv_name = (TextView) tabLayout.findViewById(R.id.tv_name);
					TextView tv_new_price = (TextView) tabLayout.findViewById(R.id.tv_new_price);
					mProductIv.setType(1);
					QushanApplication.imageLoader.displayImage(mSpecialsGoodsInfo.getThumb(), mProductIv,QushanApplication.options);
					tv_name.setText(mSpecialsGoodsInfo.getTitle());
					tv_new_price.setText(context.getResources().getString(R.string.rmb)+mSpecialsGoodsInfo.getMarketprice());
					mProductIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					/**
					 * 如果商品没有了货
					 */
					if(mSpecialsGoodsInfo.getTotal().equals("0") || mSpecialsGoodsInfo.getTotal().isEmpty()){
						has_gone_iv.setVisibility(View.VISIBLE);
					}else{
						has_gone_iv.setVisibility(View.GONE);
					}
					// The click check is the exact negation of the sold-out test above. A tile
					// whose total is "0" or empty shows the marker and ignores taps.
					tabLayout.setOnClickListener(new View.OnClickListener() {
						 @Override
						 public void onClick(View view) {
							/**
							 * 如果商品已经有了货
							 */
							 if(!mSpecialsGoodsInfo.getTotal().equals("0") && !mSpecialsGoodsInfo.getTotal().isEmpty()){
								 Intent mIntent=new Intent(context, GoodsDetailActivity.class);
								 mIntent.putExtra("goods_detail_id", mSpecialsGoodsInfo.getId());
								 context.startActivity(mIntent);
							 }
						}
					});
					// Each tile gets 5 dp margins on every side, converted to pixels for the
					// current screen density.
					LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
					vlp.setMargins(calculateDpToPx(5), calculateDpToPx(5), calculateDpToPx(5), calculateDpToPx(5));
					mSpecialGoodsListview.addView(tabLayout,vlp);
				}else{
					// The more tile needs no data of its own; it only carries a click that opens
					// the whole special.
					FrameLayout tabLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.item_main_special_goods_more, null);
					tabLayout.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View view) {
							Intent mIntent=new Intent(context, SpecialsActivity.class);
							mIntent.putExtra("id", String.valueOf(mSpecialsInfo.getId()));
							context.startActivity(mIntent);
						}
					});
					LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
					vlp.setMargins(calculateDpToPx(5), calculateDpToPx(5), calculateDpToPx(5), calculateDpToPx(5));
					mSpecialGoodsListview.addView(tabLayout,vlp);
				}
			}catch(Exception error){
				error.toString();
			}
		}
		special_iv.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View view) {
				Intent mIntent=new Intent(context, SpecialsActivity.class);
				mIntent.putExtra("id", String.valueOf(mSpecialsInfo.getId()));
				context.startActivity(mIntent);
			}
		});
		return convertView;
	}
	
	/**
	 * Converts dp to px, rounding to nearest by adding 0.5 before the int cast. 5 dp at density
	 * 3.0 gives 15.5, cast to 15, and at density 1.5 gives 8.0, cast to 8.
	 */
	private int calculateDpToPx(int padding_in_dp){  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (padding_in_dp * scale + 0.5f);  
	}
}
