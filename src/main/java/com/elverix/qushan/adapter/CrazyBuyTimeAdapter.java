/*
 * Supplies time-slot tabs for a Gallery. Each slot shows its title and a status label picked from
 * its status code. The slot flagged as current gets white text at the sp_5 dimension, while the
 * others use sp_4 and the goods-detail colour. A fresh view is inflated on every call and
 * convertView is ignored, so styling set for another slot cannot carry over.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.info.mainFragment.CrazyBuyTimeInfo;

import java.util.List;

public class CrazyBuyTimeAdapter extends BaseAdapter {
	private List<CrazyBuyTimeInfo> tabs;
	private LayoutInflater inflater;
	private Context context;

	public CrazyBuyTimeAdapter(Context context, List<CrazyBuyTimeInfo> tabs) {
		this.context = context;
		this.tabs = tabs;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields no tabs, and getItem then returns null.
		return tabs != null ? tabs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return tabs != null ? tabs.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CrazyBuyTimeInfo mCrazyBuyTimeInfo = tabs.get(position);

		LinearLayout mConvertView = (LinearLayout) inflater.inflate(
				R.layout.item_crazy_buy_time, parent, false);
		TextView time_tv = (TextView) mConvertView.findViewById(R.id.time_tv);
		TextView state_tv = (TextView) mConvertView
				.findViewById(R.id.state_tv);

		time_tv.setText(mCrazyBuyTimeInfo.getTitle());
		// The codes "-1", "1" and "0" select the three labels; any other code leaves state_tv with
		// the layout's own text, and a null status throws on equals.
		if (mCrazyBuyTimeInfo.getStatus().equals("-1")) // 已结束
		{
			state_tv.setText("已抢购");
		} else if (mCrazyBuyTimeInfo.getStatus().equals("1")) // 未开始
		{
			state_tv.setText("即将开抢");
		} else if (mCrazyBuyTimeInfo.getStatus().equals("0")) // 进行时
		{
			state_tv.setText("抢购进行时");
		}
		
		// Only the value 1 marks the current slot; every other value, 0 included, gets the plain
		// style.
		if (mCrazyBuyTimeInfo.getIs_cur() == 1) {
			time_tv.setTextSize(context.getResources().getDimension(R.dimen.sp_5));
			time_tv.setTextColor(context.getResources().getColor(R.color.color_white));
			state_tv.setTextColor(context.getResources().getColor(R.color.color_white));
		} else {
			time_tv.setTextSize(context.getResources().getDimension(R.dimen.sp_4));
			time_tv.setTextColor(context.getResources().getColor(R.color.color_goods_detail));
			state_tv.setTextColor(context.getResources().getColor(R.color.color_goods_detail));
		}
		
		// Each slot takes a fifth of the screen width in integer math, e.g. 1080 / 5 = 216 px, at
		// full height, using the params type a Gallery parent expects.
		mConvertView.setLayoutParams(new Gallery.LayoutParams(
				QushanApplication.screenWidth / 5,
				Gallery.LayoutParams.MATCH_PARENT));
		mConvertView.setGravity(Gravity.NO_GRAVITY);

		return mConvertView;
	}
}
