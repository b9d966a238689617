/*
 * Shows a list of specials, each as a cover image across the full screen width with the title
 * below. Every call inflates a new row. The row's height is fixed by the 600:281 ratio, then the
 * shared application image loader fills in the cover. Taps on rows are not handled in this
 * adapter.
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
import com.elverix.qushan.info.mainSpecial.SpecialInfo;
import com.elverix.qushan.util.ViewHelpUtil;

import java.util.List;

/**
 * 专题页下方的其他专题列表，点击由SpecialsActivity处理
 */
public class OtherSpecialAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<SpecialInfo> list;
    private Handler handler;

    public OtherSpecialAdapter(Context context, List<SpecialInfo> list, Handler handler) {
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
        SpecialInfo mSpecialInfo = list.get(position);
        // A new row is inflated on every call, so the size and image set below apply only to this
        // row.
        convertView = inflater.inflate(R.layout.item_other_special, parent, false);
        ImageView mCoverIv = (ImageView) convertView.findViewById(R.id.cover_iv);
        TextView mTitleTv = (TextView) convertView.findViewById(R.id.title_tv);
        // 封面宽高比600:281，与专题页顶部一致
        ViewHelpUtil.setViewLayoutParams(mCoverIv, QushanApplication.screenWidth,
                QushanApplication.screenWidth * 281 / 600);
        // The cover's box was sized just above with integer math: a width of 1080 gives
        // 1080*281/600 = 505 px of height. The image loader then draws into that fixed box.
        QushanApplication.imageLoader.displayImage(mSpecialInfo.getCover(), mCoverIv,
                QushanApplication.options);
        // The title is set after the cover request, which the loader may complete later.
        mTitleTv.setText(mSpecialInfo.getTitle());
        return convertView;
    }
}
