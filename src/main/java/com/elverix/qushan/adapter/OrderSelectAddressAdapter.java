/*
 * Lists saved addresses for choosing one for an order, marking the entry whose check flag is set.
 * Ticking an entry's checkbox or tapping its content area posts RETURN_ORDER_SURE to the
 * activity's handler with the row position as arg1. The handler owns what happens next, and this
 * adapter never changes any item's flag itself.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elverix.qushan.R;
import com.elverix.qushan.activity.OrderCheckAddressListActivity;
import com.elverix.qushan.info.address.AddressInfo;

import java.util.List;

public class OrderSelectAddressAdapter extends BaseAdapter {

    private List<AddressInfo> list;
    private LayoutInflater inflater;

    private Context context;
    private Handler handler;

    public OrderSelectAddressAdapter(Context context, List<AddressInfo> list, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return list != null ? list.size() : 0;
    }

    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        AddressInfo mAddressInfo = list.get(position);
        View view = inflater.inflate(R.layout.item_order_check_address_list, parent, false);
        RelativeLayout mContentRl = (RelativeLayout) view.findViewById(R.id.content_rl);
        ImageView mLineTopIv = (ImageView) view.findViewById(R.id.line_top_iv);
        ImageView mLineBottomIv = (ImageView) view.findViewById(R.id.line_bottom_iv);
        TextView mNameTv = (TextView) view.findViewById(R.id.name_tv);
        TextView mMobileTv = (TextView) view.findViewById(R.id.mobile_tv);
        TextView mAddressTv = (TextView) view.findViewById(R.id.address_tv);
        CheckBox mItemSelectCB = (CheckBox) view.findViewById(R.id.item_select);

        // The selected entry's checkbox is checked and disabled so it cannot be unticked, and top
        // and bottom lines frame it. Other entries are unchecked and unframed.
        if (mAddressInfo.isCheck()) {
            mItemSelectCB.setChecked(true);
            mItemSelectCB.setEnabled(false);
            mLineTopIv.setVisibility(View.VISIBLE);
            mLineBottomIv.setVisibility(View.VISIBLE);
        } else {
            mItemSelectCB.setChecked(false);
            mLineTopIv.setVisibility(View.GONE);
            mLineBottomIv.setVisibility(View.GONE);
        }
        mNameTv.setText(mAddressInfo.getRealname());
        mMobileTv.setText(mAddressInfo.getMobile());
        // The parts are joined without separators, e.g. "A", "B", "C" and "D" give "ABCD". A null
        // part would appear as the text "null".
        mAddressTv.setText(mAddressInfo.getProvince() + mAddressInfo.getCity() + mAddressInfo.getArea() + mAddressInfo.getAddress());

        // The listener is attached only after setChecked above, so building the selected row fires
        // no message. Only a user tick from unchecked to checked sends one, and unticking sends
        // nothing.
        mItemSelectCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    handler.obtainMessage(OrderCheckAddressListActivity.RETURN_ORDER_SURE, position, 0).sendToTarget();
                }
            }
        });
        // Tapping the content area sends the same message, even for the entry that is already
        // selected.
        mContentRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.obtainMessage(OrderCheckAddressListActivity.RETURN_ORDER_SURE, position, 0).sendToTarget();
            }
        });
        return view;
    }
}
