/*
 * Renders goods rows with a square image, title, market price and a marker image shown when
 * isHasGone is true. Tapping a row opens GoodsDetailActivity with the goods id, unless isHasGone
 * is true. Each getView call inflates a fresh row. addCart posts one unit of a goods item with the
 * member's user id and token as headers. On success it broadcasts the cart_num_add action and
 * shows a toast.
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
import com.elverix.qushan.info.GoodsItemInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.util.ViewHelpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class ItemBuyGoodsAdapter extends BaseAdapter
{
	private List<GoodsItemInfo> list;
	private Context context;
	private LayoutInflater inflater;

	public ItemBuyGoodsAdapter(Context context, List<GoodsItemInfo> list)
	{
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final GoodsItemInfo mGoodsItemInfo = list.get(position);
		
		convertView = inflater.inflate(R.layout.item_buy_fragment_goods, parent, false);
		ImageView mGoodsIv = (ImageView)convertView.findViewById(R.id.iv_product);
		ImageView mHasGoneIv = (ImageView)convertView.findViewById(R.id.has_gone_iv);
		TextView mGoodsNameTv = (TextView)convertView.findViewById(R.id.tv_name);
		TextView mGoodsNewPriceTv = (TextView)convertView.findViewById(R.id.tv_new_price);
		// The image is a square of half the screen width minus 15 px; on a 1080 px screen that is
		// 525 by 525.
		ViewHelpUtil.setViewLayoutParams(mGoodsIv, QushanApplication.screenWidth/2 - 15, QushanApplication.screenWidth/2 - 15);
		QushanApplication.imageLoader.displayImage(mGoodsItemInfo.getThumb(), mGoodsIv, QushanApplication.options);
		mGoodsNameTv.setText(mGoodsItemInfo.getTitle());
		// The price shown is the rmb string resource followed by the market price text, with no
		// formatting applied here.
		mGoodsNewPriceTv.setText(context.getResources().getString(R.string.rmb)+mGoodsItemInfo.getMarketprice());
		if (mGoodsItemInfo.isHasGone())
		{
			mHasGoneIv.setVisibility(View.VISIBLE);
        }
		else
		{
			mHasGoneIv.setVisibility(View.GONE);
		}
		// The whole row is the click target; for an item whose isHasGone is true the tap does
		// nothing.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (!mGoodsItemInfo.isHasGone())
				{
					Intent intent = new Intent(context, GoodsDetailActivity.class);
					// The detail screen receives the id under the key goods_detail_id, so that key
					// must match what GoodsDetailActivity reads.
					intent.putExtra("goods_detail_id", mGoodsItemInfo.getId());
					context.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}
	/**
	 * Posts the goodsid with a fixed optionid of "0" and a total of "1", so each call adds one
	 * unit.
	 */
	private void addCart(String goodsId)
    {

        try
        {
            if (HttpUtil.haveInternet(context))
            {
            	RequestParams requestParams = new RequestParams();

                requestParams.put("goodsid", goodsId);
                requestParams.put("optionid", "0");
                requestParams.put("total", "1");

                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? ""
                        : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? ""
                        : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.post(context, "https://api.shop.example/Shop/cart", requestParams,
                        new AsyncHttpResponseHandler()
                        {

                            @Override
                            public void onSuccess(String content)
                            {
                            	super.onSuccess(content);
                            	try
                                {
                            		DialogUtil.hideHubWaitDialog();
                            		JSONObject obj = new JSONObject(content);
            						// Any reply that contains a status key is treated as an error
            						// and its message is toasted; only a reply without status
            						// counts as success.
            						if (obj.has("status"))
            						{
            							LogUtil.showToast(obj.getString("message"));
            						}
            						else
            						{
            							// Success is announced as a broadcast with action
            							// cart_num_add, so any receiver registered for that action
            							// is notified, and then the toast is shown.
            							Intent intent = new Intent();
                						intent.setAction("cart_num_add");
                						context.sendBroadcast(intent);
                						LogUtil.showToast("添加购物车成功");
            						}
                                }
                                catch (Exception e)
                                {
                                	// A reply that is not valid JSON, or that has status but no
                                	// message, ends here and only hides the wait dialog.
                                	DialogUtil.hideHubWaitDialog();
                                }
                                
                            }

                            @Override
                            public void onFailure(Throwable error)
                            {
                                super.onFailure(error);
                                DialogUtil.hideHubWaitDialog();
                            }

                        });
            }
            else
            {
                // When offline, nothing is posted and the no-network string resource is toasted.
                LogUtil.showTost(R.string.http_no_net);
            }

        }
        catch (Exception error)
        {
            LogUtil.showTost(error.toString());
        }
    }
}
