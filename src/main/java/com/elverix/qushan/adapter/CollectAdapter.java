/*
 * Lists favourited goods with an image, a name and two prices, and lets each row remove its item
 * from favourites through a POST to the server. Deletion happens in two stages. The adapter only
 * calls the endpoint; when the reply has no "status" field, it posts DELETE_REQUEST with the row
 * position to the Handler, and the owning activity drops the entry and refreshes. A wait dialog is
 * shown during the request and hidden on success, on a parse error and on network failure.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.activity.MyCollectActivity;
import com.elverix.qushan.info.myCollect.CollectGoodsInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class CollectAdapter extends BaseAdapter{

	private Context context;
	private List<CollectGoodsInfo> list;
	private LayoutInflater inflater;
	/**
	 * Target for DELETE_REQUEST messages; arg1 is the index of the row to remove.
	 */
	private Handler handler;
	
	public CollectAdapter(Context context,List<CollectGoodsInfo> list,Handler handler)
	{
		this.context=context;
		this.list=list;
		this.handler=handler;
		inflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list!=null?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewgroup) {
		final CollectGoodsInfo mCollectGoodsInfo = list.get(position);
		// A new row is inflated on each call, so the divider hidden below for the last row does
		// not carry over to other rows.
		view=inflater.inflate(R.layout.item_collect_goods, viewgroup,false);
		ImageView mCollectGoodsIv=(ImageView) view.findViewById(R.id.collect_goods_iv);
		ImageView mDeleteIv=(ImageView) view.findViewById(R.id.delete_iv);
		TextView mGoodsNameTv=(TextView) view.findViewById(R.id.goods_name_tv);
		TextView mPriceTv=(TextView) view.findViewById(R.id.price_tv);
		TextView mLinePriceTv=(TextView) view.findViewById(R.id.tv_line_price);
		View line_view=view.findViewById(R.id.line_view);
		QushanApplication.imageLoader.displayImage(mCollectGoodsInfo.getThumb(), mCollectGoodsIv, QushanApplication.options);
		mGoodsNameTv.setText(mCollectGoodsInfo.getTitle());
		// Market price is shown as the main price and product price in the second text view, both
		// prefixed with the currency string.
		mPriceTv.setText(context.getResources().getString(R.string.rmb)+mCollectGoodsInfo.getMarketprice());
		mLinePriceTv.setText(context.getResources().getString(R.string.rmb)+mCollectGoodsInfo.getProductprice());
		// Only the last row hides its divider; with 4 items, that is the row at position 3.
		if (position==list.size()-1){
			line_view.setVisibility(View.GONE);
		}
		
		mDeleteIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCollect(mCollectGoodsInfo.getGoodsid(), position);
			}
		});
		return view;
	}
	
	//删除收藏夹商品
	private void deleteCollect(String goodsId,final int position)
	{
		try{
			// Without a connection, no request is made and only a no-network toast appears.
			if(HttpUtil.haveInternet(context))
			{ 
				RequestParams mParams=new RequestParams();
				mParams.put("id", goodsId);
				// The headers are set on the shared client, so they remain in place for later
				// requests made through it.
				QushanApplication.client.addHeader("User-ID",MemberUtil.getMemberInfo(
						context).getUserId().isEmpty()?"":MemberUtil.getMemberInfo(
								context).getUserId());
				QushanApplication.client.addHeader("Authorization",MemberUtil.getMemberInfo(context).getToken().isEmpty()?"":
					MemberUtil.getMemberInfo(context).getToken()); 
				
				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client.post(context, "https://api.shop.example/Shop/favorite", mParams, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try{
							DialogUtil.hideHubWaitDialog();
							JSONObject obj=new JSONObject(content); 
							// A reply with a "status" key is treated as an error and its "message"
							// is shown; a reply without that key counts as success.
							if(obj.has("status")){ 
								LogUtil.showToast(obj.getString("message"));
							}else{
								handler.obtainMessage(MyCollectActivity.DELETE_REQUEST, position,0).sendToTarget(); 
							} 
						}catch(Exception error){
							DialogUtil.hideHubWaitDialog();
						} 
					}
					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						DialogUtil.hideHubWaitDialog();
					}
				});
			}else{
				LogUtil.showTost(R.string.http_no_net);
			}
		}catch(Exception error){
			LogUtil.showTost(error.toString());
		}
	}

}
