/*
 * Fills a list with point records, one row per ItemPointRecordInfo, in the shared
 * item_account_record layout. Each row shows the remark, the creation time as given, and the
 * number followed by the unit text 露珠.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elverix.qushan.R;
import com.elverix.qushan.info.MyPoint.ItemPointRecordInfo;

import java.util.List;

/**
 * 露珠记录列表
 */
public class MyPointAdapter extends BaseAdapter {

    private List<ItemPointRecordInfo> list;
    private LayoutInflater inflater;

    public MyPointAdapter(Context context, List<ItemPointRecordInfo> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows and getView is never asked for a
        // position.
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
        ItemPointRecordInfo mRecordInfo = list.get(position);
        // A new row is inflated on every call and convertView is ignored, so no text from an
        // earlier record can remain on a row.
        convertView = inflater.inflate(R.layout.item_account_record, parent, false);
        ((TextView) convertView.findViewById(R.id.title_tv)).setText(mRecordInfo.getRemark());
        ((TextView) convertView.findViewById(R.id.time_tv)).setText(mRecordInfo.getCreatetime());
        ((TextView) convertView.findViewById(R.id.money_tv)).setText(mRecordInfo.getNum() + "露珠");
        return convertView;
    }
}
