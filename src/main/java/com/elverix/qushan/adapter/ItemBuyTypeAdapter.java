/*
 * Shows first-level goods categories as image tiles, inflating a new tile for each row and sizing
 * it from the screen width. Each tile loads the category thumbnail. The name is set on its text
 * view, but that view is then hidden, so only the image is visible.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.info.GoodsCategoryFirstInfo;
import com.elverix.qushan.util.ViewHelpUtil;

import java.util.List;

public class ItemBuyTypeAdapter extends BaseAdapter
{
	private List<GoodsCategoryFirstInfo> mGoodsCategoryInfoList;
	private Context context;
	private LayoutInflater inflater;
	private Handler handler;

	public ItemBuyTypeAdapter(Context context, List<GoodsCategoryFirstInfo> mGoodsCategoryInfoList, Handler handler)
	{
		this.context = context;
		this.mGoodsCategoryInfoList = mGoodsCategoryInfoList;
		this.handler = handler;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return mGoodsCategoryInfoList != null ? mGoodsCategoryInfoList.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return mGoodsCategoryInfoList != null ? mGoodsCategoryInfoList.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Assumes a non-null list, because getCount returns 0 for a null list and the ListView
		// then never calls getView.
		final GoodsCategoryFirstInfo mGoodsCategoryFirstInfo = mGoodsCategoryInfoList.get(position);

		convertView = inflater.inflate(R.layout.item_buy_fragment_type, parent, false);
		TextView text = (TextView) convertView.findViewById(R.id.name_tv);
		ImageView image = (ImageView) convertView.findViewById(R.id.type_img);
		// The width is a quarter of the screen and the height a fifth plus 70 px; a 1080 px screen
		// gives 270 by 286.
		ViewHelpUtil.setViewLayoutParams(image, QushanApplication.screenWidth / 4, QushanApplication.screenWidth / 5 + 70);
		QushanApplication.imageLoader.displayImage(mGoodsCategoryFirstInfo.getThumb(), image, QushanApplication.options);
		text.setText(mGoodsCategoryFirstInfo.getName());
		text.setVisibility(View.GONE);

		return convertView;
	}

}
