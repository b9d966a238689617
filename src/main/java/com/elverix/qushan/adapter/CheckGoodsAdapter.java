/*
 * Binds PackageGoodsInfo rows to item_check_goods views, with a square image sized from the screen
 * width. Minus and plus taps update the count text at once and send NUM_REDUCE or NUM_PLUSE with
 * the new count to the owner's Handler. The model count is left for the handler to change. Plus
 * checks two limits: the item's own totalmaxbuy, and the fragment-wide
 * CheckGoodsFragment.checkTotal against maxCheckTotal.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.fragment.CheckGoodsFragment;
import com.elverix.qushan.info.checkGoodFragment.PackageGoodsInfo;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.ViewHelpUtil;

import java.util.List;

public class CheckGoodsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<PackageGoodsInfo> list;
    private Handler handler;

    public CheckGoodsAdapter(Context context, List<PackageGoodsInfo> list, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions themselves.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PackageGoodsInfo mPackageGoodsInfo = list.get(position);
        // New rows are inflated and get a holder in their tag; recycled rows reuse the tagged
        // holder.
        if (convertView == null) {
            viewHodler = new ViewHodler();
            convertView = inflater.inflate(R.layout.item_check_goods, parent, false);
            viewHodler.mGoodsIv = (ImageView) convertView.findViewById(R.id.iv_product);
            viewHodler.minus_rl = (RelativeLayout) convertView.findViewById(R.id.minus_rl);
            viewHodler.plus_rl = (RelativeLayout) convertView.findViewById(R.id.plus_rl);
            viewHodler.mNameTv = (TextView) convertView.findViewById(R.id.tv_name);
            viewHodler.mNewPriceTv = (TextView) convertView.findViewById(R.id.tv_new_price);
            viewHodler.count_tv = (TextView) convertView.findViewById(R.id.count_tv);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }
        // 点击时更新本行的数量，而不是最后绑定的那一行
        final ViewHodler rowHolder = viewHodler;
        // The image is half the screen width minus 15 on both sides; a 1080 px screen gives a 525
        // px square.
        ViewHelpUtil.setViewLayoutParams(viewHodler.mGoodsIv, QushanApplication.screenWidth / 2 - 15, QushanApplication.screenWidth / 2 - 15);
        QushanApplication.imageLoader.displayImage(mPackageGoodsInfo.getThumb(), viewHodler.mGoodsIv, QushanApplication.options);
        viewHodler.mNameTv.setText(mPackageGoodsInfo.getTitle());
        viewHodler.mNewPriceTv.setText(context.getResources().getString(R.string.rmb) + mPackageGoodsInfo.getMarketprice());
        viewHodler.count_tv.setText(String.valueOf(mPackageGoodsInfo.getNum()));
        viewHodler.minus_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read from the model, not the text view. Until the handler updates
                // the model, repeated taps send the same value.
                int num = mPackageGoodsInfo.getNum();
                // The floor is 0; a tap at 0 does nothing and shows no toast.
                if (num != 0) {
                    rowHolder.count_tv.setText(String.valueOf(num - 1));
                    handler.obtainMessage(CheckGoodsFragment.NUM_REDUCE, position, num - 1).sendToTarget();
                }
            }
        });
        viewHodler.plus_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = mPackageGoodsInfo.getNum();
                // totalmaxbuy is text parsed to int. With num 2, totalmaxbuy 3, checkTotal 4 and
                // maxCheckTotal 5, the text becomes 3 and NUM_PLUSE carries 3. At checkTotal 5,
                // only the limit toast shows.
                if (num < Integer.valueOf(mPackageGoodsInfo.getTotalmaxbuy())) {
                    if (CheckGoodsFragment.checkTotal < CheckGoodsFragment.maxCheckTotal) {
                        rowHolder.count_tv.setText(String.valueOf(num + 1));
                        handler.obtainMessage(CheckGoodsFragment.NUM_PLUSE, position, num + 1).sendToTarget();
                    } else {
                        LogUtil.showToast("购买数量已达上限");
                    }
                } else {
                    LogUtil.showToast("该商品数量不足");
                }
            }
        });
        return convertView;
    }

    /**
     * Rebound on each getView call; listeners use the per-call rowHolder copy, so they never see a
     * later row's holder.
     */
    private ViewHodler viewHodler;

    /**
     * Caches one row view's child views, filled when that view is first inflated.
     */
    class ViewHodler {
        private ImageView mGoodsIv;
        private RelativeLayout minus_rl;
        private RelativeLayout plus_rl;
        private TextView mNameTv;
        private TextView mNewPriceTv;
        private TextView count_tv;
    }
}
