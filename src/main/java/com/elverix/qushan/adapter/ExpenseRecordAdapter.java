/*
 * Fills one freshly inflated row per ExpenseRecordInfo.Item with its remark, time and amount.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elverix.qushan.R;
import com.elverix.qushan.info.MyAccountMoney.ExpenseRecordInfo;

import java.util.List;

/**
 * 消费记录列表
 */
public class ExpenseRecordAdapter extends BaseAdapter {

    private Context context;
    private List<ExpenseRecordInfo.Item> list;
    private LayoutInflater inflater;

    public ExpenseRecordAdapter(Context context, List<ExpenseRecordInfo.Item> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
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
    public View getView(int position, View view, ViewGroup parent) {
        // getCount is 0 for a null list, so getView is only reached when a list is present.
        ExpenseRecordInfo.Item item = list.get(position);
        // A new row is inflated on every call; the passed-in view is never reused.
        view = inflater.inflate(R.layout.item_account_record, parent, false);
        ((TextView) view.findViewById(R.id.title_tv)).setText(item.getRemark());
        ((TextView) view.findViewById(R.id.time_tv)).setText(item.getCreatetime());
        ((TextView) view.findViewById(R.id.money_tv)).setText(context.getResources().getString(R.string.rmb) + item.getNum());
        return view;
    }
}
