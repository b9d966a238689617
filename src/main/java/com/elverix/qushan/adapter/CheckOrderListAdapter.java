/*
 * Renders one order card for each entry in the list. Each card's button labels and visibility come
 * from the order's status code. Taps either launch an activity or post a message to the supplied
 * Handler. Cancel and delete are not carried out here: the row posts CANCEL_ORDER, DELETE_ORDER or
 * CANCEL_RETURN_ORDER with the row position as arg1, so the activity that owns the handler must
 * resolve that position against the same list. Tapping any goods line opens the order detail
 * screen, and the pay and review buttons pass the order id as the "order_id" extra.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elverix.qushan.R;
import com.elverix.qushan.activity.CommentActivity;
import com.elverix.qushan.activity.MyCheckOrderDetailActivity;
import com.elverix.qushan.activity.MyCheckOrderListActivity;
import com.elverix.qushan.activity.PayMethodActivity;
import com.elverix.qushan.activity.ReturnMoneyActivity;
import com.elverix.qushan.info.orderList.ItemOrderListInfo;
import com.elverix.qushan.view.ListViewForScrollView;

import java.util.List;

public class CheckOrderListAdapter extends BaseAdapter{
	
	private Context context;
	private List<ItemOrderListInfo> list;
	private LayoutInflater inflater;
	/**
	 * Receives order actions; each message carries the row index in arg1 and 0 in arg2.
	 */
	private Handler handler;
	
	public CheckOrderListAdapter(Context context,List<ItemOrderListInfo> list,Handler handler)
	{
		this.context=context;
		this.list=list;
		this.handler=handler;
		inflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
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
		final ItemOrderListInfo mItemOrderListInfo = list.get(position);
		// A fresh row is inflated on every call instead of reusing the passed view, so each row
		// starts from the layout's default visibility and only the status branches below change
		// it.
		view=inflater.inflate(R.layout.item_order, viewgroup,false);
		TextView mSnTv=(TextView) view.findViewById(R.id.sn_tv);
		LinearLayout mStatusLy=(LinearLayout) view.findViewById(R.id.status_ly);
		TextView mOrderStatusTv=(TextView) view.findViewById(R.id.order_status_tv);
		TextView mOrderNumTv=(TextView) view.findViewById(R.id.order_num_tv);
		TextView mOrderPriceTv=(TextView) view.findViewById(R.id.order_price_tv);
		TextView mDelOrderTv=(TextView) view.findViewById(R.id.del_order_tv);
		TextView mGoBuyStatusTv=(TextView) view.findViewById(R.id.go_buy_status_tv);
		ListViewForScrollView mCartItemListview=(ListViewForScrollView) view.findViewById(R.id.cart_item_listview);
		
		mSnTv.setText(mItemOrderListInfo.getOrdersn());
		mOrderStatusTv.setText(mItemOrderListInfo.getStatusstr());
		mOrderNumTv.setText("共"+ mItemOrderListInfo.getGoodscount()+"件商品");
		mOrderPriceTv.setText(context.getResources().getString(R.string.rmb)+ mItemOrderListInfo.getPrice());
		// Status codes "0" to "4" are handled, and any other code keeps the layout defaults. "0"
		// shows cancel and pay, "2" shows delete and confirm receipt, and "3" shows delete plus
		// review. "1" and "4" hide both buttons and the status area. getStatus() must not be null
		// here.
		if(mItemOrderListInfo.getStatus().equals("0"))
		{
			mDelOrderTv.setText("取消");
			mGoBuyStatusTv.setText("付款");
			mStatusLy.setVisibility(View.GONE);
		}else if(mItemOrderListInfo.getStatus().equals("1"))
		{
			mDelOrderTv.setVisibility(View.GONE);
			mGoBuyStatusTv.setVisibility(View.GONE);
			mStatusLy.setVisibility(View.GONE);
		}else if(mItemOrderListInfo.getStatus().equals("2"))
		{
			mDelOrderTv.setText("删除订单");
			mGoBuyStatusTv.setText("确认收货");
		}else if(mItemOrderListInfo.getStatus().equals("3"))
		{
			mDelOrderTv.setText("删除订单");
			// For status "3", the status text decides the review button: "交易完成" disables it as
			// already reviewed, and any other text enables it for review.
			if(mItemOrderListInfo.getStatusstr().equals("交易完成")){
				mGoBuyStatusTv.setBackgroundResource(R.drawable.bg_enable_rect_circle);
				mGoBuyStatusTv.setEnabled(false);//禁止按钮点击进行评价
				mGoBuyStatusTv.setText("已评价");
			}else{
				mGoBuyStatusTv.setBackgroundResource(R.drawable.bg_gray_rect);
				mGoBuyStatusTv.setEnabled(true); //激活按钮评价
				mGoBuyStatusTv.setText("评价");
			}
			
		}else if(mItemOrderListInfo.getStatus().equals("4"))
		{
			mDelOrderTv.setVisibility(View.GONE);
			mGoBuyStatusTv.setVisibility(View.GONE);
			mStatusLy.setVisibility(View.GONE);
		}
		
		// Each order's own goods list gets a nested adapter inside the scroll-friendly list view.
		mCartItemListview.setAdapter(new OrderListGoodsAdapter(context,mItemOrderListInfo.getGoods()));
		mCartItemListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent mIntent = new Intent(context, MyCheckOrderDetailActivity.class);
				mIntent.putExtra("order_id",mItemOrderListInfo.getId());
			    context.startActivity(mIntent);
				
			}
		});
		mDelOrderTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Status "0" makes this button cancel the order, and "2" or "3" make it delete;
				// other codes send nothing.
				if(mItemOrderListInfo.getStatus().equals("0"))
				{
					handler.obtainMessage(MyCheckOrderListActivity.CANCEL_ORDER, position,0).sendToTarget();//取消订单
				}else if(mItemOrderListInfo.getStatus().equals("2"))
				{
					handler.obtainMessage(MyCheckOrderListActivity.DELETE_ORDER, position,0).sendToTarget();//删除订单
				}else if(mItemOrderListInfo.getStatus().equals("3"))
				{
					handler.obtainMessage(MyCheckOrderListActivity.DELETE_ORDER, position,0).sendToTarget();//删除订单
				} 
				
			}
		});
		mGoBuyStatusTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Status "0" opens payment and "3" opens the review screen. For "1", the status
				// text decides: awaiting shipment opens the refund screen, and awaiting refund
				// posts a cancel-refund message.
				if(mItemOrderListInfo.getStatus().equals("0"))
				{ 
					Intent mIntent = new Intent(context, PayMethodActivity.class);
					mIntent.putExtra("order_id",mItemOrderListInfo.getId());
				    context.startActivity(mIntent);
				}else if(mItemOrderListInfo.getStatus().equals("3"))
				{
					Intent mIntent = new Intent(context, CommentActivity.class);
					mIntent.putExtra("order_id",mItemOrderListInfo.getId());
				    context.startActivity(mIntent); 
				}else if(mItemOrderListInfo.getStatus().equals("1")){
					if(mItemOrderListInfo.getStatusstr().equals("待发货")){//跳转退款页面
						Intent mIntent = new Intent(context, ReturnMoneyActivity.class);
						mIntent.putExtra("order_id",mItemOrderListInfo.getId());
					    context.startActivity(mIntent); 
					}else if(mItemOrderListInfo.getStatusstr().equals("待退款")){
						handler.obtainMessage(MyCheckOrderListActivity.CANCEL_RETURN_ORDER, position,0).sendToTarget();//取消退款
					}
				}
			}
		});
		
		return view;
	}

}
