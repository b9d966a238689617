/*
 * Shows cooking posts as rows with a photo, the author's avatar and nickname, a formatted date, a
 * title and a description. It uses the view-holder pattern. The first time a row is inflated, its
 * child views are looked up, the photo is sized to 600:360 of the screen width, and the holder is
 * stored in the row's tag. Recycled rows get their holder back from that tag. Every data field is
 * then rebound on each call.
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
import com.elverix.qushan.info.mainShowWork.ItemShowWorkInfo;
import com.elverix.qushan.util.TimeUtil;
import com.elverix.qushan.util.ViewHelpUtil;
import com.elverix.qushan.view.CircalImageView;

import java.util.List;

/**
 * @description 晒厨艺列表adapter
 */
public class ShowWorkAdapter extends BaseAdapter {
	private Context context;
	private List<ItemShowWorkInfo> list;
	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView call, so it only ever holds the holder of the row being bound at
	 * that moment.
	 */
	private ViewHodler mViewHodler;
	private Handler handler;

	public ShowWorkAdapter(Context context, List<ItemShowWorkInfo> list,
			Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemShowWorkInfo mItemShowWorkInfo = list.get(position);
		// Inflation, view lookup and photo sizing depend only on the screen, not on the data, so
		// they run once per row view. For example, a width of 1080 gives 1080*360/600 = 648 px of
		// height.
		if (convertView == null) {
			mViewHodler = new ViewHodler();
			convertView = inflater.inflate(R.layout.item_show_work, parent, false);
			mViewHodler.show_image_iv = (ImageView) convertView.findViewById(R.id.show_image_iv);
			mViewHodler.personal_head_iv = (CircalImageView) convertView.findViewById(R.id.personal_head_iv);
			mViewHodler.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			mViewHodler.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			mViewHodler.work_title_tv = (TextView) convertView.findViewById(R.id.work_title_tv);
			mViewHodler.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
			// 图片宽高比与发布时裁剪的600:360一致
			ViewHelpUtil.setViewLayoutParams(mViewHodler.show_image_iv,
					QushanApplication.screenWidth, QushanApplication.screenWidth * 360 / 600);
			// The holder is stored in the tag so that the else branch can recover it when the row
			// is recycled.
			convertView.setTag(mViewHodler);
		} else {
			mViewHodler = (ViewHodler) convertView.getTag();
		}
		// Every field is set after the branch, so a recycled row overwrites what it showed before.
		// A field left out here would keep showing another post's value.
		QushanApplication.imageLoader.displayImage(mItemShowWorkInfo.getThumb(),
				mViewHodler.show_image_iv, QushanApplication.options);
		QushanApplication.imageLoader.displayImage(mItemShowWorkInfo.getMember_avatar(),
				mViewHodler.personal_head_iv, QushanApplication.options);
		mViewHodler.name_tv.setText(mItemShowWorkInfo.getMember_nickname());
		// Appending "000" multiplies the numeric string by 1000 before TimeUtil.getYMD formats it.
		// For example, "1500000000" becomes "1500000000000".
		mViewHodler.time_tv.setText(TimeUtil.getYMD(mItemShowWorkInfo.getCreatetime() + "000"));
		mViewHodler.work_title_tv.setText(mItemShowWorkInfo.getTitle());
		mViewHodler.content_tv.setText(mItemShowWorkInfo.getDescription());
		return convertView;
	}

	/**
	 * Keeps one reference to each child view of a row, so rebinding needs no findViewById calls.
	 */
	class ViewHodler {
		ImageView show_image_iv;
		CircalImageView personal_head_iv;
		TextView name_tv, time_tv, work_title_tv, content_tv;
	}
}
