/*
 * Builds the rows of a coupon picker from a list of ItemCouponListInfo, inflating one fresh row
 * per entry. The coupon's fields decide each row's look: a cover overlay when the item is flagged
 * as checked, a badge for new coupons, a background and a money-or-discount block chosen from
 * gettype and backtype, and either a date range or a state label. Tapping a row changes nothing
 * here. It posts CHECK_ITEM with the row position to the handler passed in, which decides what
 * checking means.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elverix.qushan.R;
import com.elverix.qushan.activity.OrderCouponListActivity;
import com.elverix.qushan.info.myCoupon.ItemCouponListInfo;
import com.elverix.qushan.util.HelpUtil;
import com.elverix.qushan.util.TimeUtil;

import java.util.List;

public class OrderCouponListAdapter extends BaseAdapter {

    private List<ItemCouponListInfo> list;
    private LayoutInflater inflater;

    private Context context;
    private Handler handler;

    public OrderCouponListAdapter(Context context, List<ItemCouponListInfo> list, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        // A null list yields zero rows, so getView is never asked for a position in that case.
        return list != null ? list.size() : 0;
    }

    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemCouponListInfo mItemCouponInfo = list.get(position);
        // A new row is inflated on every call and convertView is ignored, so every visibility
        // below starts from the layout defaults, not from a recycled row.
        View view = inflater.inflate(R.layout.item_order_coupon_list, parent, false);
        RelativeLayout cover_rl = (RelativeLayout) view.findViewById(R.id.cover_rl);
        RelativeLayout all_ly = (RelativeLayout) view.findViewById(R.id.all_ly);
        LinearLayout discount_coupon_ly = (LinearLayout) view.findViewById(R.id.discount_coupon_ly);
        LinearLayout money_coupon_ly = (LinearLayout) view.findViewById(R.id.money_coupon_ly);
        LinearLayout mTimeLy = (LinearLayout) view.findViewById(R.id.time_ly);
        TextView mStateTv = (TextView) view.findViewById(R.id.state_tv);
        ImageView mIsnewImg = (ImageView) view.findViewById(R.id.isnew_img);
        TextView discount_tv = (TextView) view.findViewById(R.id.discount_tv);
        TextView money_tv = (TextView) view.findViewById(R.id.money_tv);
        TextView hint_tv = (TextView) view.findViewById(R.id.hint_tv);
        TextView mStartTimeTv = (TextView) view.findViewById(R.id.start_time_tv);
        TextView mEndTimeTv = (TextView) view.findViewById(R.id.end_time_tv);

        // The overlay follows the flag stored on the item, not on the view, so a rebuilt row still
        // shows which coupon is checked.
        if (mItemCouponInfo.isCheck()) {
            cover_rl.setVisibility(View.VISIBLE);
        } else {
            cover_rl.setVisibility(View.GONE);
        }
        if (mItemCouponInfo.getIsnew() == 0) {
            mIsnewImg.setVisibility(View.GONE);
        } else {
            mIsnewImg.setVisibility(View.VISIBLE);
        }
        // Gettype "8" forces the red background whatever the backtype. Otherwise backtype "0" and
        // "2" use yellow and "1" uses green, and any other backtype keeps the layout's default
        // background.
        if (!mItemCouponInfo.getGettype().equals("8")) {
            if (mItemCouponInfo.getBacktype().equals("0")) {
                all_ly.setBackgroundResource(R.mipmap.item_coupon_yellow);
            } else if (mItemCouponInfo.getBacktype().equals("1")) {
                all_ly.setBackgroundResource(R.mipmap.item_coupon_green);
            } else if (mItemCouponInfo.getBacktype().equals("2")) {
                all_ly.setBackgroundResource(R.mipmap.item_coupon_yellow);
            }
        } else {
            all_ly.setBackgroundResource(R.mipmap.item_coupon_red);
        }
        // Backtype "0" and "2" both show the money block but format the amount with different
        // HelpUtil helpers, while "1" shows the discount block. An unknown backtype sets neither
        // text nor visibility, leaving both blocks as inflated.
        if (mItemCouponInfo.getBacktype().equals("0")) {
            money_tv.setText(HelpUtil.getNum2(mItemCouponInfo.getBackmoney()));
            money_coupon_ly.setVisibility(View.VISIBLE);
            discount_coupon_ly.setVisibility(View.GONE);
        } else if (mItemCouponInfo.getBacktype().equals("1")) {
            discount_tv.setText(HelpUtil.getNum2(mItemCouponInfo.getBackmoney()));
            money_coupon_ly.setVisibility(View.GONE);
            discount_coupon_ly.setVisibility(View.VISIBLE);
        } else if (mItemCouponInfo.getBacktype().equals("2")) {
            money_tv.setText(HelpUtil.getNum(mItemCouponInfo.getBackmoney()));
            money_coupon_ly.setVisibility(View.VISIBLE);
            discount_coupon_ly.setVisibility(View.GONE);
        }
        hint_tv.setText(mItemCouponInfo.getLimitstr());
        // Only timelimit "0" combined with a missing day count (null, empty or "0") hides the date
        // range and shows the state label. Every other combination shows start and end dates.
        if (mItemCouponInfo.getTimelimit().equals("0")) {
            if (mItemCouponInfo.getTimedays() == null || mItemCouponInfo.getTimedays().isEmpty() || mItemCouponInfo.getTimedays().equals("0")) {
                mTimeLy.setVisibility(View.GONE);
                mStateTv.setVisibility(View.VISIBLE);
            } else {
                mTimeLy.setVisibility(View.VISIBLE);
                mStateTv.setVisibility(View.GONE);
                // Appending "000" multiplies the numeric text by 1000 before formatting, e.g.
                // "1500000000" becomes "1500000000000".
                mStartTimeTv.setText(TimeUtil.getYMD(mItemCouponInfo.getTimestart() + "000"));
                mEndTimeTv.setText(TimeUtil.getYMD(mItemCouponInfo.getTimeend() + "000"));
            }
        } else {
            mTimeLy.setVisibility(View.VISIBLE);
            mStateTv.setVisibility(View.GONE);
            mStartTimeTv.setText(TimeUtil.getYMD(mItemCouponInfo.getTimestart() + "000"));
            mEndTimeTv.setText(TimeUtil.getYMD(mItemCouponInfo.getTimeend() + "000"));
        }
        // The final position makes the click report the index this row was built for. arg2 is
        // always 0.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.obtainMessage(OrderCouponListActivity.CHECK_ITEM, position, 0).sendToTarget();
            }
        });

        return view;
    }
}
