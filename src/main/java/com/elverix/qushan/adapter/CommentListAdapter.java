/*
 * Binds each DishesComment to a freshly inflated row with avatar, nickname, time and text.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.info.mainShowWork.DishesComment;
import com.elverix.qushan.util.TimeUtil;

import java.util.List;

/**
 * 营养师文章评论列表适配器
 */
public class CommentListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<DishesComment> list;

    public CommentListAdapter(Context context, List<DishesComment> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives no rows, and getItem likewise returns null.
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
        DishesComment mComment = list.get(position);
        // convertView is ignored and a new row is inflated on every call, so nothing from an
        // earlier item can carry over into this one.
        convertView = inflater.inflate(R.layout.item_dishes_comment, parent, false);
        ImageView mHeadIv = (ImageView) convertView.findViewById(R.id.head_iv);
        // The nickname goes into the view with id mobile_tv.
        TextView mNameTv = (TextView) convertView.findViewById(R.id.mobile_tv);
        TextView mTimeTv = (TextView) convertView.findViewById(R.id.time_tv);
        TextView mContentTv = (TextView) convertView.findViewById(R.id.content_tv);
        // 文章评论不能点赞
        convertView.findViewById(R.id.zan_tv).setVisibility(View.GONE);

        // 评论人头像
        if (mComment.getHeadimgurl() != null && !mComment.getHeadimgurl().isEmpty()) {
            QushanApplication.imageLoader.displayImage(mComment.getHeadimgurl(),
                    mHeadIv, QushanApplication.options);
        }
        mNameTv.setText(mComment.getMember_nickname());
        // createtime is in seconds; appending "000" as text turns it into milliseconds, e.g.
        // 1234567890 becomes "1234567890000".
        mTimeTv.setText(TimeUtil.long2DateMin(mComment.getCreatetime() + "000"));
        mContentTv.setText(mComment.getContent());
        return convertView;
    }
}
