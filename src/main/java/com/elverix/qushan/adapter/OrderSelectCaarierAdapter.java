/*
 * Lists pickup points as rows of store name, mobile and address, and tells the owning screen which
 * one was picked. The caller gives the Handler. Ticking a row's checkbox or tapping its content
 * area posts a RETURN_ORDER_SURE message whose arg1 is the row position. The receiver uses that
 * position to index its own list, so that list must keep the same order as the one given here.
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
import com.elverix.qushan.activity.OrderCheckCarrierListActivity;
import com.elverix.qushan.info.orderSure.CarrierInfo;

import java.util.List;

/**
 * Self-pickup point picker. A checkbox tick or a row tap sends what=0 with arg1 = position.
 */
public class OrderSelectCaarierAdapter extends BaseAdapter {

    private List<CarrierInfo> list;
    private LayoutInflater inflater;

    private Context context;
    /**
     * Handler of the screen that owns the list; every selection message goes through it.
     */
    private Handler handler;

    public OrderSelectCaarierAdapter(Context context, List<CarrierInfo> list, Handler handler) {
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

    /**
     * position is final so the two listeners below can capture it for their messages.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        CarrierInfo mCarrierInfo = list.get(position);
        // A new row is inflated on every call, so each checkbox starts in the layout's default
        // state and carries only the listener set below.
        View view = inflater.inflate(R.layout.item_order_check_address_list, parent, false);
        RelativeLayout mContentRl = (RelativeLayout) view.findViewById(R.id.content_rl);
        ImageView mLineTopIv = (ImageView) view.findViewById(R.id.line_top_iv);
        ImageView mLineBottomIv = (ImageView) view.findViewById(R.id.line_bottom_iv);
        TextView mNameTv = (TextView) view.findViewById(R.id.name_tv);
        TextView mMobileTv = (TextView) view.findViewById(R.id.mobile_tv);
        TextView mAddressTv = (TextView) view.findViewById(R.id.address_tv);
        CheckBox mItemSelectCB = (CheckBox) view.findViewById(R.id.item_select);

        // The row layout is shared with the address list, so its top and bottom separator images
        // are hidden here.
        mLineTopIv.setVisibility(View.GONE);
        mLineBottomIv.setVisibility(View.GONE);
        mNameTv.setText(mCarrierInfo.getStorename());
        mMobileTv.setText(mCarrierInfo.getMobile());
        mAddressTv.setText(mCarrierInfo.getAddress());

        mItemSelectCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only a tick sends a message; unticking sends nothing.
                if (isChecked) {
                    // arg1 carries the row position and arg2 is always 0.
                    handler.obtainMessage(OrderCheckCarrierListActivity.RETURN_ORDER_SURE, position, 0).sendToTarget();
                }
            }
        });
        mContentRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The content tap sends the same message as the checkbox, so both paths lead to
                // the same handling in the receiver.
                handler.obtainMessage(OrderCheckCarrierListActivity.RETURN_ORDER_SURE, position, 0).sendToTarget();
            }
        });
        return view;
    }
}
