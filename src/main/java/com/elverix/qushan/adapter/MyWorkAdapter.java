/*
 * Lists the user's works with thumbnail, title, like and comment counts and description. Deletion
 * is handed to the owner through a Handler instead of the adapter touching the list itself. A tap
 * on a row's delete icon posts a DELETE_WORK_REQUEST message whose arg1 is the row position. The
 * receiver learns which work to delete only from that position.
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
import com.elverix.qushan.activity.MyWorkActivity;
import com.elverix.qushan.info.myWork.ItemWorkInfo;

import java.util.List;

public class MyWorkAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<ItemWorkInfo> list;
	private Handler handler;
	public MyWorkAdapter(Context context,List<ItemWorkInfo> list,Handler handler){
		this.context=context;
		this.list=list;
		this.handler=handler;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemWorkInfo mItemWorkInfo=list.get(position);
		convertView=inflater.inflate(R.layout.item_my_work, parent,false);
		TextView mGoodsNameTv=(TextView) convertView.findViewById(R.id.goods_name_tv);
		ImageView mGoodsIv=(ImageView) convertView.findViewById(R.id.goods_iv);
		ImageView mDelIv=(ImageView) convertView.findViewById(R.id.del_iv);
		TextView mZanNumTv=(TextView) convertView.findViewById(R.id.zan_tv);
		TextView mCommentNumTv=(TextView) convertView.findViewById(R.id.comment_tv);
		TextView mCommentContentTv=(TextView) convertView.findViewById(R.id.comment_content_tv);
		QushanApplication.imageLoader.displayImage(mItemWorkInfo.getThumb(), mGoodsIv, QushanApplication.options);
		mGoodsNameTv.setText(mItemWorkInfo.getTitle());
		// Counts are shown as the raw value with a fixed suffix appended, so 12 likes appear as 12
		// followed by the like suffix.
		mZanNumTv.setText(mItemWorkInfo.getLikecount()+"赞");
		mCommentNumTv.setText(mItemWorkInfo.getCommentcount()+"评论");
		mCommentContentTv.setText(mItemWorkInfo.getDescription());
		// Only the delete icon is clickable here; the row itself gets no listener, and arg2 of the
		// message is always 0.
		mDelIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1: delete the work at this position
				handler.obtainMessage(MyWorkActivity.DELETE_WORK_REQUEST, position,0).sendToTarget();
			}
		});
		return convertView;
	}
}
