/*
 * Shows each item of the viewing record list with its image, title, current price and
 * struck-through original price. Each getView call inflates a fresh row. The delete icon removes
 * nothing itself: it sends REQUEST_DELETE with the row position to the Handler, and removal is
 * left to that message's receiver. Only the last row hides its divider line.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.activity.MyLookRecordActivity;
import com.elverix.qushan.info.myCollect.CollectGoodsInfo;

import java.util.List;

public class RecordAdapter extends BaseAdapter {

    private List<CollectGoodsInfo> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Target for delete requests; each message carries the row position in arg1.
     */
    private Handler handler;

    public RecordAdapter(Context context, List<CollectGoodsInfo> list,Handler handler) {
        this.context = context;
        this.list  = list;
        this.handler = handler;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list!=null?list.size():0;
    }

    @Override
    public Object getItem(int position) {
        return list != null?list.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CollectGoodsInfo mCollectGoodsInfo = list.get(position);
        // A new row is inflated each time, so the divider hidden for the last row never carries
        // over to other rows.
        View view = inflater.inflate(R.layout.item_collect_goods,parent,false);
        ImageView mCollectGoodsIv = (ImageView) view.findViewById(R.id.collect_goods_iv);
        ImageView mDeleteIv = (ImageView) view.findViewById(R.id.delete_iv);
        TextView mGoodsNameTv = (TextView) view.findViewById(R.id.goods_name_tv);
        TextView mPriceTv = (TextView) view.findViewById(R.id.price_tv);
        TextView mLinePriceTv = (TextView) view.findViewById(R.id.tv_line_price);
        View line_view = view.findViewById(R.id.line_view);
        QushanApplication.imageLoader.displayImage(mCollectGoodsInfo.getThumb(),mCollectGoodsIv,QushanApplication.options);
        mGoodsNameTv.setText(mCollectGoodsInfo.getTitle());
        mPriceTv.setText(context.getResources().getString(R.string.rmb)+mCollectGoodsInfo.getMarketprice());
        mLinePriceTv.setText(context.getResources().getString(R.string.rmb)+mCollectGoodsInfo.getProductprice());
        // ORs the strike-through bit into the current paint flags, so the flags already set stay
        // in place.
        mLinePriceTv.getPaint().setFlags(mLinePriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        //底部的分割线处理
        if (position ==list.size() - 1){
            line_view.setVisibility(View.GONE);
        }
        //删除收藏商品
        mDeleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // arg1 is the clicked row position and arg2 is always 0.
                handler.obtainMessage(MyLookRecordActivity.REQUEST_DELETE,position,0).sendToTarget();
            }
        });
        return view;
    }
}
