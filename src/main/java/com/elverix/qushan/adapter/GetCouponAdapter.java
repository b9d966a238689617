/*
 * Renders coupon items as ListView rows. getCount and getItem treat a null list as empty, but
 * getView reads the list directly and builds a new row from item_coupon_list on each call. Each
 * row takes its background and its amount block from the coupon's backtype. It then prints the
 * minimum order amount, and shows either the validity dates or a state label depending on
 * timelimit.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elverix.qushan.R;
import com.elverix.qushan.info.myCoupon.ItemShouldGetCouponInfo;
import com.elverix.qushan.util.HelpUtil;
import com.elverix.qushan.util.TimeUtil;

import java.util.List;

public class GetCouponAdapter extends BaseAdapter
{
	private List<ItemShouldGetCouponInfo> list;
	private Context context;
	private LayoutInflater inflater;
	

	public GetCouponAdapter(Context context, List<ItemShouldGetCouponInfo> list)
	{
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}


	@Override
	public int getCount()
	{
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// getView assumes the list is non-null and the position is in range, because the ListView
		// only asks for positions below the size getCount returned.
		final ItemShouldGetCouponInfo mItemCouponInfo = list.get(position);
		
		// A new row is inflated on every call and convertView is ignored, so no visibility or text
		// set for an earlier item can carry over into this one.
		convertView = inflater.inflate(R.layout.item_coupon_list, parent, false);
		RelativeLayout all_ly = (RelativeLayout) convertView.findViewById(R.id.all_ly);
		LinearLayout discount_coupon_ly = (LinearLayout) convertView.findViewById(R.id.discount_coupon_ly);
		LinearLayout money_coupon_ly = (LinearLayout) convertView.findViewById(R.id.money_coupon_ly);
		LinearLayout time_ly = (LinearLayout) convertView.findViewById(R.id.time_ly);
		TextView state_tv = (TextView) convertView.findViewById(R.id.state_tv);
		TextView discount_tv = (TextView) convertView.findViewById(R.id.discount_tv);
		TextView money_tv = (TextView) convertView.findViewById(R.id.money_tv);
		TextView hint_tv = (TextView) convertView.findViewById(R.id.hint_tv);
		TextView start_time_tv = (TextView) convertView.findViewById(R.id.start_time_tv);
		TextView end_time_tv = (TextView) convertView.findViewById(R.id.end_time_tv);
		// Only the backtype values "0", "1" and "2" are handled; any other value leaves both
		// amount blocks at their layout defaults, and a null backtype throws here.
		if (mItemCouponInfo.getBacktype().equals("0"))
        {
			
			all_ly.setBackgroundResource(R.mipmap.coupon_reduce);
			money_tv.setText(HelpUtil.getNum2(mItemCouponInfo.get_backmoney()));
			money_coupon_ly.setVisibility(View.VISIBLE);
			discount_coupon_ly.setVisibility(View.GONE);
        }
		else if (mItemCouponInfo.getBacktype().equals("1"))
        {
            discount_tv.setText(HelpUtil.getNum2(mItemCouponInfo.get_backmoney()));
            all_ly.setBackgroundResource(R.mipmap.coupon_discount);
            
            money_coupon_ly.setVisibility(View.GONE);
			discount_coupon_ly.setVisibility(View.VISIBLE);
        }
        else if (mItemCouponInfo.getBacktype().equals("2"))
        {
        	all_ly.setBackgroundResource(R.mipmap.coupon_money);
        	// This type formats its amount with getNum, while the other two types use getNum2.
        	money_tv.setText(HelpUtil.getNum(mItemCouponInfo.get_backmoney()));
        	money_coupon_ly.setVisibility(View.VISIBLE);
			discount_coupon_ly.setVisibility(View.GONE);
        }
		hint_tv.setText("订单满"+HelpUtil.getNum(mItemCouponInfo.getEnough())+"元使用");
		
		// A timelimit of "0" hides the date range and shows state_tv instead; any other value
		// hides state_tv and fills in start and end dates.
		if (mItemCouponInfo.getTimelimit().equals("0"))
		{
			time_ly.setVisibility(View.GONE);
			state_tv.setVisibility(View.VISIBLE);
        }
		else
		{
			time_ly.setVisibility(View.VISIBLE);
			state_tv.setVisibility(View.GONE);
			// Appending "000" scales the value by 1000 as text, so a timestart of "1500000000"
			// reaches getYMD as "1500000000000".
			start_time_tv.setText(TimeUtil.getYMD(mItemCouponInfo.getTimestart()+"000"));
			end_time_tv.setText(TimeUtil.getYMD(mItemCouponInfo.getTimeend()+"000"));
		}
		
		
		
		return convertView;
	}

	


}
