/*
 * Fills limited-time sale rows. Each getView call inflates a new row and sets the image, title and
 * current price. It shows the original price with a strike-through only when it differs from the
 * current price, and sets the new-item badge and the sold-out overlay. A tap opens the detail
 * screen unless the item is sold out. addCart posts one unit of a goods id to the cart endpoint
 * and broadcasts "cart_num_add" when the reply shows no "status" key.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

/**
 * 主页-->限时特购
 */
public class SaleGoodsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<GoodsRecommandInfo> list;
    private Context context;

    public SaleGoodsAdapter(Context context, List<GoodsRecommandInfo> list) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final  GoodsRecommandInfo mGoodsRecommandInfo = list.get(position);
        // convertView is not reused, so the old-price line hidden or shown by the layout starts
        // fresh each time.
        View view = inflater.inflate(R.layout.item_sale_goods,parent,false);
        ImageView mGoodsIv = (ImageView) view.findViewById(R.id.iv_product);
        ImageView mHasGoneIv = (ImageView) view.findViewById(R.id.has_gone_iv);
        TextView mGoodsNameTv = (TextView) view.findViewById(R.id.tv_name);
        TextView mGoodsNewPriceTv = (TextView) view.findViewById(R.id.tv_new_price);
        TextView mOldPriceTv = (TextView) view.findViewById(R.id.tv_old_price);
        TextView mNewTagTv = (TextView) view.findViewById(R.id.new_tag_tv);
        //加载图片
        QushanApplication.imageLoader.displayImage(mGoodsRecommandInfo.getThumb(),mGoodsIv, QushanApplication.options);
        mGoodsNameTv.setText(mGoodsRecommandInfo.getTitle());
        mGoodsNewPriceTv.setText(context.getResources().getString(R.string.rmb)+mGoodsRecommandInfo.getMarketprice());
        //显示产品原价
        if (!(mGoodsRecommandInfo.getMarketprice().equals(mGoodsRecommandInfo.getProductprice()))){
            mOldPriceTv.setVisibility(View.VISIBLE);
            mOldPriceTv.setText("原价"+context.getResources().getString(R.string.rmb)+mGoodsRecommandInfo.getProductprice());
            // setFlags replaces the paint's whole flag set with the strike-through flag alone.
            mOldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
        //是否显示新品的角标
        if (mGoodsRecommandInfo.getIsnew().equals("0")){
            mNewTagTv.setVisibility(View.GONE);
        }else if (mGoodsRecommandInfo.getIsnew().equals("1")){
            mNewTagTv.setVisibility(View.VISIBLE);
        }
        //是否卖完的逻辑
        if (mGoodsRecommandInfo.isHasGone()){
            mHasGoneIv.setVisibility(View.VISIBLE);
        }else {
            mHasGoneIv.setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否卖完 卖完的情况下不能跳转商品详情页
                if (!mGoodsRecommandInfo.isHasGone()){
                    //商品详情界面
                    Intent intent = new Intent(context,GoodsDetailActivity.class);
                    // The item's id goes under "goods_detail_id" for the detail screen.
                    intent.putExtra("goods_detail_id",mGoodsRecommandInfo.getId());
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * 添加购物车
     */
    private void addCart(String goodsId) {
        try {
            // Without a connection, only the no-network toast appears.
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("goodsid", goodsId);
                // Adds quantity 1 with option id "0" for the given goods id.
                requestParams.put("optionid", "0");
                requestParams.put("total", "1");
                // Headers are set on the shared client and also go with later requests made
                // through it; empty values are sent as empty headers.
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty()?"":MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty()?"":MemberUtil.getMemberInfo(context).getToken());
                // Opened before the post; each callback path closes it.
                DialogUtil.showHubWaitDialog(context,"加载中...");
                QushanApplication.client.post(context, "https://api.shop.example/Shop/cart", requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try{
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // Unlike the order screen's text check, this tests for a top-level
                            // "status" key; when it is present, the reply's "message" is shown as
                            // an error.
                            if (obj.has("status")) {
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                Intent intent = new Intent();
                                // Receivers registered for the "cart_num_add" action are told that
                                // a unit was added.
                                intent.setAction("cart_num_add");
                                context.sendBroadcast(intent);
                                LogUtil.showToast("添加购物车成功");
                            }
                        }catch (Exception e){
                            // Unparsable replies just close the dialog.
                            DialogUtil.hideHubWaitDialog();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        // Network failures close the dialog and show no message.
                        DialogUtil.hideHubWaitDialog();
                    }
                });
            } else {
                LogUtil.showTost(R.string.http_no_net);
            }
        } catch (Exception error) {
            // Errors while preparing the request, such as from reading member info, are shown as
            // their text.
            LogUtil.showTost(error.toString());
        }
    }
}
