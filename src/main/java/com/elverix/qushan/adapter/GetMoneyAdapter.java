/*
 * Binds BoxInfo items to task rows that have a thumbnail, a title and an action button, reusing
 * recycled rows through a ViewHolder. The holder is created once per inflated row and stored as
 * the view's tag, then read back whenever convertView is recycled. The button's style depends only
 * on the row position, and each button's click calls LogUtil.showNotbuilding.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.info.mainGetMoney.BoxInfo;
import com.elverix.qushan.util.LogUtil;

import java.util.List;

public class GetMoneyAdapter extends BaseAdapter
{
	private List<BoxInfo> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the holder of the row bound most recently; every getView call overwrites it, so it is
	 * only meaningful within that call.
	 */
	private ViewHodler mViewHodler; //ViewHodler类

	public GetMoneyAdapter(Context context, List<BoxInfo> list)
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
		final BoxInfo mBoxInfo = list.get(position);


		if (convertView == null)
		{
			mViewHodler = new ViewHodler();
			convertView = inflater.inflate(R.layout.item_get_money_goods, parent, false);
			mViewHodler.goods_iv = (ImageView) convertView.findViewById(R.id.goods_iv);
			mViewHodler.rechange_bt = (Button) convertView.findViewById(R.id.rechange_bt);
			mViewHodler.goods_name_tv = (TextView)convertView.findViewById(R.id.goods_name_tv);

			convertView.setTag(mViewHodler);
		}
		else
		{
			mViewHodler = (ViewHodler)convertView.getTag();
		}
		QushanApplication.imageLoader.displayImage(mBoxInfo.getThumb(), mViewHodler.goods_iv, QushanApplication.options);
		mViewHodler.goods_name_tv.setText(mBoxInfo.getTitle());
		// Only the row at position 1 gets the "已完成" white-on-enabled style, and every other row
		// gets "开始任务" in gray. Both branches set text, colour and background, so a recycled button
		// never keeps the other state.
		if (position == 1)
		{
			mViewHodler.rechange_bt.setTextColor(context.getResources().getColor(R.color.color_white));
			mViewHodler.rechange_bt.setBackgroundResource(R.drawable.bg_enable_rect_circle);
			mViewHodler.rechange_bt.setText("已完成");
		}else {
			mViewHodler.rechange_bt.setText("开始任务");
			mViewHodler.rechange_bt.setTextColor(context.getResources().getColor(R.color.personal_gray));
			mViewHodler.rechange_bt.setBackgroundResource(R.drawable.bg_gray_rect_circle_line);
		}
		// Each bind replaces the earlier listener, since the same button can be reused for a
		// different position.
		mViewHodler.rechange_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				LogUtil.showNotbuilding();
			}
		});


		return convertView;
	}


	class ViewHodler{
		private ImageView goods_iv;
		private Button rechange_bt;
		private TextView goods_name_tv;
	}
}
