/*
 * Renders one coupon card for each entry, and all rows share the status passed in for the whole
 * list: "0" unused, "1" used, "2" expired. That status picks the background and the used or
 * expired stamp. The coupon's back type picks between the money and discount layouts and how the
 * value is formatted. The time-limit fields decide whether a date range or a fixed state text is
 * shown. Any exception while binding a row is swallowed, so a malformed entry yields a partly
 * filled row instead of a crash.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elverix.qushan.R;
import com.elverix.qushan.info.myCoupon.ItemCouponListInfo;
import com.elverix.qushan.util.HelpUtil;
import com.elverix.qushan.util.TimeUtil;

import java.util.List;

public class CouponAdapter extends BaseAdapter{
	
	private Context context;
	private List<ItemCouponListInfo> list;
	/**
	 * One status applies to the whole list, not to each coupon, and it must not be null because
	 * equals is called on it.
	 */
	private String status;
	private LayoutInflater inflater;

	public CouponAdapter(Context context,List<ItemCouponListInfo> list, String status)
	{
		this.context=context;
		this.list=list;
		this.status=status;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list!=null?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

 
	@Override
	public View getView(final int position, View view, ViewGroup viewgroup) {
		try{
			ItemCouponListInfo mItemCouponInfo=list.get(position);
			// If anything before this line throws, the incoming view (possibly null) is returned
			// unchanged.
			view=inflater.inflate(R.layout.item_coupon_list, viewgroup,false);
			RelativeLayout mAllLy=(RelativeLayout) view.findViewById(R.id.all_ly);
			LinearLayout mDiscountCouponLy=(LinearLayout) view.findViewById(R.id.discount_coupon_ly);
			LinearLayout mMoneyCouponLy=(LinearLayout) view.findViewById(R.id.money_coupon_ly);
			LinearLayout mTimeLy=(LinearLayout) view.findViewById(R.id.time_ly);
			TextView mStateTv=(TextView) view.findViewById(R.id.state_tv);
			ImageView mIsnewImg=(ImageView) view.findViewById(R.id.isnew_img);
			ImageView mStatusIv=(ImageView) view.findViewById(R.id.status_iv);
			TextView mDiscountTv=(TextView) view.findViewById(R.id.discount_tv);
			TextView mMoneyTv=(TextView) view.findViewById(R.id.money_tv);
			TextView mHintTv=(TextView) view.findViewById(R.id.hint_tv);
			TextView mStartTimeTv=(TextView) view.findViewById(R.id.start_time_tv);
			TextView mEndTimeTv=(TextView) view.findViewById(R.id.end_time_tv);
			
			//优惠券的背景
			if(status.equals("0")){
				// For unused coupons, gettype "8" gets the red background. Otherwise back types
				// "0" and "2" are yellow and "1" is green, and other types keep the layout
				// default.
				if (!mItemCouponInfo.getGettype().equals("8")){
					if (mItemCouponInfo.getBacktype().equals("0")){
						mAllLy.setBackgroundResource(R.mipmap.item_coupon_yellow);
					}else if(mItemCouponInfo.getBacktype().equals("1")){
						mAllLy.setBackgroundResource(R.mipmap.item_coupon_green);
					}else if (mItemCouponInfo.getBacktype().equals("2")){
						mAllLy.setBackgroundResource(R.mipmap.item_coupon_yellow);
					}
				}else{
					mAllLy.setBackgroundResource(R.mipmap.item_coupon_red);
				}
				mStatusIv.setVisibility(View.GONE);
			}else if(status.equals("1")){//已使用
				mAllLy.setBackgroundResource(R.mipmap.item_coupon_gray);
				mStatusIv.setImageResource(R.mipmap.item_coupon_used);
				mStatusIv.setVisibility(View.VISIBLE);
			}else if(status.equals("2")){//已过期
				mAllLy.setBackgroundResource(R.mipmap.item_coupon_gray);
				mStatusIv.setImageResource(R.mipmap.item_coupon_past);
				mStatusIv.setVisibility(View.VISIBLE);
			}
			
			//优惠券的折价
			if(mItemCouponInfo.getBacktype().equals("0")){
				mMoneyTv.setText(HelpUtil.getNum2(mItemCouponInfo.get_backmoney()));
				mMoneyCouponLy.setVisibility(View.VISIBLE);
				mDiscountCouponLy.setVisibility(View.GONE);
			}else if(mItemCouponInfo.getBacktype().equals("1")){
				mDiscountTv.setText(HelpUtil.getNum2(mItemCouponInfo.get_backmoney()));
				mMoneyCouponLy.setVisibility(View.GONE);
				mDiscountCouponLy.setVisibility(View.VISIBLE);
			}else if(mItemCouponInfo.getBacktype().equals("2")){
				mMoneyTv.setText(HelpUtil.getNum(mItemCouponInfo.get_backmoney()));
				mMoneyCouponLy.setVisibility(View.VISIBLE);
				mDiscountCouponLy.setVisibility(View.GONE);
			}
			
			//优惠券是否为新
			if(mItemCouponInfo.getIsnew()==0)
			{
				mIsnewImg.setVisibility(View.GONE);
			}else{
				mIsnewImg.setVisibility(View.VISIBLE);
			}
			
			//优惠券使用限制
			mHintTv.setText(mItemCouponInfo.getLimitstr());
			
			// With timelimit "0", the date range is shown only when timedays is non-empty and not
			// "0"; otherwise the state text replaces it. Any other timelimit value always shows
			// the range.
			if(mItemCouponInfo.getTimelimit().equals("0")){
				if(mItemCouponInfo.getTimedays()==null||mItemCouponInfo.getTimedays().isEmpty()||mItemCouponInfo.getTimedays().equals("0")){
					mTimeLy.setVisibility(View.GONE);
					mStateTv.setVisibility(View.VISIBLE);
				}else{
					mTimeLy.setVisibility(View.VISIBLE);
					mStateTv.setVisibility(View.GONE);
					// Appending "000" multiplies the numeric text by 1000 before TimeUtil.getYMD
					// formats it; "1600000000" becomes "1600000000000".
					mStartTimeTv.setText(TimeUtil.getYMD(mItemCouponInfo.getTimestart()+"000"));
					mEndTimeTv.setText(TimeUtil.getYMD(mItemCouponInfo.getTimeend()+"000"));
				}
			}else{//限时
				mTimeLy.setVisibility(View.VISIBLE);
				mStateTv.setVisibility(View.GONE);
				mStartTimeTv.setText(TimeUtil.getYMD(mItemCouponInfo.getTimestart()+"000"));
				mEndTimeTv.setText(TimeUtil.getYMD(mItemCouponInfo.getTimeend()+"000"));
			}
			
		}catch(Exception error){
			
		}
		
		return view;
	}


}
