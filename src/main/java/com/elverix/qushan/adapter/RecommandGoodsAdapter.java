/*
 * Builds one row per recommended item. Every getView call inflates a new row, loads the thumbnail,
 * sets the title and price, and shows or hides the new-item badge and the sold-out overlay. A tap
 * opens the detail screen with the item's id, unless the item is sold out.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.activity.GoodsDetailActivity;
import com.elverix.qushan.info.mainFragment.GoodsRecommandInfo;

import java.util.List;

/**
 * 主页-->推荐商品的适配器
 */
public class RecommandGoodsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<GoodsRecommandInfo> list;
    private Context context;

    public RecommandGoodsAdapter(Context context,List<GoodsRecommandInfo> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GoodsRecommandInfo mGoodsRecommandInfo = list.get(position);
        // convertView is ignored, so each bind inflates a fresh row and no state carries over from
        // other items.
        View view = inflater.inflate(R.layout.item_recommand_goods,parent,false);
        ImageView mGoodsIv = (ImageView) view.findViewById(R.id.iv_product);
        ImageView has_gone_iv = (ImageView) view.findViewById(R.id.has_gone_iv);
        TextView mGoodsNameTv = (TextView) view.findViewById(R.id.tv_name);
        TextView mGoodsNewPriceTv = (TextView) view.findViewById(R.id.tv_new_price);
        TextView mNewTagTv = (TextView) view.findViewById(R.id.new_tag_tv);
        //加载图片
        QushanApplication.imageLoader.displayImage(mGoodsRecommandInfo.getThumb(),mGoodsIv, QushanApplication.options);
        //是为新品显示角标
        if (mGoodsRecommandInfo.getIsnew().equals("0")){
            mNewTagTv.setVisibility(View.GONE);
        }else if (mGoodsRecommandInfo.getIsnew().equals("1")){
            mNewTagTv.setVisibility(View.VISIBLE);
        }
        //是否卖完的逻辑
        if (mGoodsRecommandInfo.isHasGone()){
            has_gone_iv.setVisibility(View.VISIBLE);
        }else{
            has_gone_iv.setVisibility(View.GONE);
        }
        mGoodsNameTv.setText(mGoodsRecommandInfo.getTitle());
        mGoodsNewPriceTv.setText(context.getResources().getString(R.string.rmb)+mGoodsRecommandInfo.getMarketprice());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否卖完 卖完的情况下不能跳转商品详情页
                if (!mGoodsRecommandInfo.isHasGone()){
                    //商品详情界面
                    Intent intent = new Intent(context,GoodsDetailActivity.class);
                    // The item's id is sent under the same "goods_detail_id" key the other
                    // adapters use for the detail screen.
                    intent.putExtra("goods_detail_id",mGoodsRecommandInfo.getId());
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }
}
