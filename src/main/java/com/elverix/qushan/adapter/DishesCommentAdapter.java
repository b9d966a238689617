/*
 * Binds comment rows showing avatar, nickname, time, like count and content, plus a like icon on
 * the right that is filled or empty according to islike. Tapping the like count sends
 * ShowWorkDetailActivity.LIKE_COMMENT to the handler given in the constructor, with the row
 * position as arg1 and 0 as arg2. The like request and any refresh are left to that handler's
 * owner.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.activity.ShowWorkDetailActivity;
import com.elverix.qushan.info.mainShowWork.DishesComment;
import com.elverix.qushan.util.TimeUtil;
import com.elverix.qushan.view.CircalImageView;

import java.util.List;

public class DishesCommentAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Reassigned per getView call; each row's holder lives in its tag.
	 */
	private ViewHodler viewHodler;
	private Context context;
	private List<DishesComment> list;
	private Handler handler;
	private Drawable mZanDrawableFalse, mZanDrawableTrue;

	public DishesCommentAdapter(Context context, List<DishesComment> list,
			Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		inflater = LayoutInflater.from(context);

		mZanDrawableFalse = context.getResources().getDrawable(
				R.mipmap.dietician_zan_f_30);
		// Bounds are set once because setCompoundDrawables uses a drawable's existing bounds; both
		// drawables are shared by all rows.
		mZanDrawableFalse.setBounds(0, 0, mZanDrawableFalse.getMinimumWidth(),
				mZanDrawableFalse.getMinimumHeight());

		mZanDrawableTrue = context.getResources().getDrawable(
				R.mipmap.dietician_zan_t_30);
		mZanDrawableTrue.setBounds(0, 0, mZanDrawableTrue.getMinimumWidth(),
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
		// Not final, since the like listener captures only the position.
		DishesComment mDishesComment = list.get(position);

		if (convertView == null) {
			viewHodler = new ViewHodler();
			convertView = inflater.inflate(R.layout.item_dishes_comment,
					parent, false);
			viewHodler.mHeadIv = (CircalImageView) convertView
					.findViewById(R.id.head_iv);
			viewHodler.mMobileTv = (TextView) convertView
					.findViewById(R.id.mobile_tv);
			viewHodler.mTimeTv = (TextView) convertView
					.findViewById(R.id.time_tv);
			viewHodler.mZanTv = (TextView) convertView
					.findViewById(R.id.zan_tv);
			viewHodler.mContentTv = (TextView) convertView
					.findViewById(R.id.content_tv);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}

		// 评论人头像
		if (!mDishesComment.getHeadimgurl().isEmpty()) {
			// Only a non-empty avatar url is loaded. With an empty one, a recycled row drops the
			// previous comment's avatar, and any load of it, for the default head.
			QushanApplication.imageLoader.displayImage(mDishesComment.getHeadimgurl(),
					viewHodler.mHeadIv, QushanApplication.options);
		} else {
			QushanApplication.imageLoader.cancelDisplayTask(viewHodler.mHeadIv);
			viewHodler.mHeadIv.setImageResource(R.mipmap.head_img_circular);
		}
		viewHodler.mMobileTv.setText(mDishesComment.getMember_nickname());
		// Appending "000" makes the value passed to TimeUtil 1000 times the stored one, e.g.
		// "1500" becomes "1500000".
		viewHodler.mTimeTv.setText(TimeUtil.long2DateMin(mDishesComment
				.getCreatetime() + "000"));
		// String.valueOf turns the numeric like count into text for setText.
		viewHodler.mZanTv.setText(String.valueOf(mDishesComment.getLikecount()));
		viewHodler.mContentTv.setText(mDishesComment.getContent());

		// 赞的图标
		if (mDishesComment.getIslike() == 0) {
			// An islike of 0 shows the empty icon and any other value the filled one, both placed
			// at the right end by the third argument.
			viewHodler.mZanTv.setCompoundDrawables(null, null,
					mZanDrawableFalse, null);
		} else {
			viewHodler.mZanTv.setCompoundDrawables(null, null, mZanDrawableTrue,
					null);
		}

		// The listener is replaced on every bind, so a recycled row reports its current position.
		viewHodler.mZanTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// arg1 carries the row position and arg2 is always 0; the message is handled on
				// the handler's own thread.
				handler.obtainMessage(ShowWorkDetailActivity.LIKE_COMMENT, position, 0).sendToTarget();
			}
		});

		return convertView;
	}

	class ViewHodler {
		private CircalImageView mHeadIv;
		private TextView mMobileTv;
		private TextView mTimeTv;
		private TextView mZanTv;
		private TextView mContentTv;
	}
}
