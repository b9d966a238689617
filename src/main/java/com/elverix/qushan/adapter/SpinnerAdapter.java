/*
 * Fills a package dropdown with one text row per ItemPackageInfo title. BaseAdapter's default
 * getDropDownView calls getView, so the open dropdown and the closed spinner use the same row.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elverix.qushan.R;
import com.elverix.qushan.info.checkGoodFragment.ItemPackageInfo;

import java.util.List;

/**
 * 选菜页的包裹下拉框, 每一项是一个 TextView
 */
public class SpinnerAdapter extends BaseAdapter {

    private List<ItemPackageInfo> list;
    private LayoutInflater inflater;

    public SpinnerAdapter(Context context, List<ItemPackageInfo> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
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
        // Recycled rows are reused as they are; only the text changes, so nothing else may differ
        // between rows.
        if (convertView == null) {
            // The root of item_spinner_package is cast to TextView just after this, so that layout
            // must be a bare TextView or the cast throws ClassCastException.
            convertView = inflater.inflate(R.layout.item_spinner_package, parent, false);
        }
        ((TextView) convertView).setText(list.get(position).getTitle());
        return convertView;
    }
}
