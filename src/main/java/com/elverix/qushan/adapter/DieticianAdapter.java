/*
 * Binds dietician list rows. Each row shows a banner image, title, like count, comment count and
 * creation date, with a filled or empty like icon chosen by the item's islike flag. Tapping the
 * comment count opens CommentListActivity for the item. Tapping the like count either sends a
 * message carrying the item id and row position to the handler passed into the constructor, or,
 * when no member is logged in, opens LoginActivity. The like request itself is left to that
 * handler's owner.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.activity.CommentListActivity;
import com.elverix.qushan.activity.LoginActivity;
import com.elverix.qushan.info.mainDietician.ItemDieticianTypeInfo;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.util.TimeUtil;
import com.elverix.qushan.util.ViewHelpUtil;
import com.elverix.qushan.view.tabHover.ListFragment;

import java.util.List;

/**
 * @description 营养师列表adapter
 */
public class DieticianAdapter extends BaseAdapter {
	private Context context;
	private List<ItemDieticianTypeInfo> list;
	private LayoutInflater inflater;
	/**
	 * Reassigned on each getView call; a row's own holder is kept in its view tag.
	 */
	private ViewHodler mViewHodler;
	private Handler handler;
	private Drawable mZanDrawableFalse, mZanDrawableTrue;

	public DieticianAdapter(Context context, List<ItemDieticianTypeInfo> list,
			Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		inflater = LayoutInflater.from(context);

		// Bounds are set once here because setCompoundDrawables draws a drawable only within
		// bounds already set; both drawables are shared by every row.
		mZanDrawableFalse = context.getResources().getDrawable(
				R.mipmap.dietician_zan_f_30);
		mZanDrawableFalse.setBounds(0, 0,
				mZanDrawableFalse.getMinimumWidth(),
				mZanDrawableFalse.getMinimumHeight());

		mZanDrawableTrue = context.getResources().getDrawable(
				R.mipmap.dietician_zan_t_30);
		mZanDrawableTrue.setBounds(0, 0,
				mZanDrawableTrue.getMinimumWidth(),
				mZanDrawableTrue.getMinimumHeight());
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final so the click listeners below can capture this row's item; position is final for
		// the same reason.
		final ItemDieticianTypeInfo mItemDieticianTypeInfo = list.get(position);
		if (convertView == null) {
			mViewHodler = new ViewHodler();
			convertView = inflater.inflate(R.layout.item_dietician_detail,
					parent, false);
			mViewHodler.goods_iv = (ImageView) convertView
					.findViewById(R.id.goods_iv);
			mViewHodler.name_tv = (TextView) convertView
					.findViewById(R.id.name_tv);
			mViewHodler.zan_tv = (TextView) convertView
					.findViewById(R.id.zan_tv);
			mViewHodler.evaluate_tv = (TextView) convertView
					.findViewById(R.id.evaluate_tv);
			mViewHodler.time_tv = (TextView) convertView
					.findViewById(R.id.time_tv);
			convertView.setTag(mViewHodler);
		} else {
			mViewHodler = (ViewHodler) convertView.getTag();
		}

		// An empty thumb url skips both sizing and loading. Otherwise the image view spans the
		// full screen width at a 640:300 ratio, e.g. 1080 * 300 / 640 = 506 px high after integer
		// division.
		if (!mItemDieticianTypeInfo.getThumb().isEmpty()) {
			ViewHelpUtil.setViewLayoutParams(mViewHodler.goods_iv, 
					QushanApplication.screenWidth, QushanApplication.screenWidth * 300 / 640);
			QushanApplication.imageLoader.displayImage(mItemDieticianTypeInfo.getThumb(),
					mViewHodler.goods_iv, QushanApplication.options);
		}

		mViewHodler.name_tv.setText(mItemDieticianTypeInfo.getTitle());
		mViewHodler.zan_tv.setText(mItemDieticianTypeInfo.getLikecount());
		mViewHodler.evaluate_tv.setText(mItemDieticianTypeInfo.getCommentcount());
		// Appending "000" to the decimal string makes the value TimeUtil formats 1000 times the
		// stored one, e.g. "1500" becomes "1500000".
		mViewHodler.time_tv.setText(TimeUtil
				.getYMD(mItemDieticianTypeInfo.getCreatetime() + "000"));

		// 赞的图标
		if (mItemDieticianTypeInfo.getIslike() == 0) {
			// An islike of 0 gets the empty icon on the left; any other value gets the filled one.
			mViewHodler.zan_tv.setCompoundDrawables(mZanDrawableFalse, null,
					null, null);
		} else {
			mViewHodler.zan_tv.setCompoundDrawables(mZanDrawableTrue, null,
					null, null);
		}

		// 添加评论点击监听事件
		mViewHodler.evaluate_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CommentListActivity.class);
				// Listeners are replaced on every bind, so a recycled row acts on its current
				// item; the id travels under the extra key "id".
				intent.putExtra("id", mItemDieticianTypeInfo.getId());
				context.startActivity(intent);
			}
		});

		mViewHodler.zan_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login is checked at click time rather than bind time, so a login made after
				// binding takes effect without a rebind.
				if (MemberUtil.isLogined(context)) {
					// arg1 is the item id parsed to int, so a non-numeric id throws
					// NumberFormatException; arg2 is the row position.
					handler.obtainMessage(ListFragment.ZAN_REQUEST_SUCCESS, Integer
							.valueOf(mItemDieticianTypeInfo.getId()).intValue(),
							position).sendToTarget();
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("login_from", "otherActivity");
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	/**
	 * Inner, non-static class; there is one instance per inflated row, stored in the row's tag.
	 */
	class ViewHodler {
		private ImageView goods_iv;
		private TextView name_tv;
		private TextView zan_tv;
		private TextView evaluate_tv;
		private TextView time_tv;
	}
}
