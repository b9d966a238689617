/*
 * Shows the user's addresses in a swipe list. Each row gives the recipient, the mobile number, the
 * full address built from its parts, and a checkbox marking the default address. Delete and
 * set-default actions post messages to the owner's Handler with arg1 as the row position. Edit
 * starts AddressEditActivity directly with the address id. The checkbox always mirrors the data's
 * isdefault value, so a new default only shows once the owner changes the data and the list is
 * rebuilt.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elverix.qushan.R;
import com.elverix.qushan.activity.AddressEditActivity;
import com.elverix.qushan.activity.AddressListActivity;
import com.elverix.qushan.info.address.AddressInfo;
import com.elverix.qushan.view.slideDeleteView.BaseSwipListAdapter;

import java.util.List;

/**
 * 收货地址列表。删除发 what=0,设为默认发 what=2,arg1 为行号;编辑打开 AddressEditActivity。
 */
public class SlideDeleteAdapter extends BaseSwipListAdapter {

    private Context context;
    private List<AddressInfo> list;
    private Handler handler;
    private LayoutInflater inflater;

    public SlideDeleteAdapter(Context context, List<AddressInfo> list, Handler handler) {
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
    public View getView(final int position, View view, ViewGroup parent) {
        // final because the listeners below read it after getView returns.
        final AddressInfo mAddressInfo = list.get(position);
        // A new row is inflated on every call, so each call attaches listeners only to a fresh
        // row.
        view = inflater.inflate(R.layout.item_address_list, parent, false);
        TextView mNameTv = (TextView) view.findViewById(R.id.name_tv);
        TextView mMobileTv = (TextView) view.findViewById(R.id.mobile_tv);
        TextView mAddressTv = (TextView) view.findViewById(R.id.address_tv);
        final CheckBox mDefaultCb = (CheckBox) view.findViewById(R.id.default_cb);
        TextView mEditTv = (TextView) view.findViewById(R.id.edit_tv);
        TextView mDeleteTv = (TextView) view.findViewById(R.id.delete_tv);
        mNameTv.setText(mAddressInfo.getRealname());
        mMobileTv.setText(mAddressInfo.getMobile());
        // The four parts are joined with no separator. For example, province "A", city "B", area
        // "C" and address "D" show as "ABCD".
        mAddressTv.setText(mAddressInfo.getProvince() + mAddressInfo.getCity() + mAddressInfo.getArea() + mAddressInfo.getAddress());
        // Only the exact string "1" marks the default address; any other value or null leaves the
        // box unticked.
        mDefaultCb.setChecked("1".equals(mAddressInfo.getIsdefault()));
        mDefaultCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 勾选状态只随列表刷新改变
                mDefaultCb.setChecked("1".equals(mAddressInfo.getIsdefault()));
                // The message goes out whatever the current state, so tapping the address that is
                // already the default still sends SETTING_DEFAULT.
                handler.obtainMessage(AddressListActivity.SETTING_DEFAULT, position, 0).sendToTarget();
            }
        });
        mDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a message is sent here; the owning screen removes the item and refreshes
                // the list.
                handler.obtainMessage(AddressListActivity.DELETE_ACTION, position, 0).sendToTarget();
            }
        });
        mEditTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddressEditActivity.class);
                // The edit screen receives just the address id under the key "id", not the other
                // fields.
                intent.putExtra("id", mAddressInfo.getId());
                context.startActivity(intent);
            }
        });
        return view;
    }
}
