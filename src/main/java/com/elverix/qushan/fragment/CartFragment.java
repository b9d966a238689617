/*
 * Shows the signed-in user's cart. onResume resets the totals and fetches the cart with the user's
 * id and token as headers, and the parsed CartDetailInfo then drives list and bar visibility
 * through REQUEST_SUCCESS. A single handler also receives list edits, delete requests and
 * confirmations, with arg1 as the item position and arg2 as the value. Deleting works in two
 * steps: delId and delPosition are stored, a SureDialog is handed the handler and SURE_CODE, and a
 * SURE_CODE message runs deleteCart. An empty delId means clearing the whole cart. Checked item
 * ids are joined into a comma list for OrderSureActivity.
 */
package com.elverix.qushan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.activity.OrderSureActivity;
import com.elverix.qushan.adapter.CartAdapter;
import com.elverix.qushan.info.CartDetailInfo;
import com.elverix.qushan.info.ItemCartGoodsInfo;
import com.elverix.qushan.info.PromptingInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.DoubleUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.view.dialog.SureDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class CartFragment extends Fragment implements View.OnClickListener{
	private Context context;

	/**
	 * Message codes for the shared handler. arg1 carries a list position for the change,
	 * delete-request and delete-success codes.
	 */
	public static final int REQUEST_SUCCESS=0,CAHNGE_CHECKBOX=1,CAHNGE_NUM=2,DELETE_ACTION_REQUEST=3,DELETE_ACTION_SUCCESS=4,DELETE_ALL_SUCCESS=5;
	
	/**
	 * Set apart from 0–5 so the confirmation message fits into the same handler switch.
	 */
	public static final int SURE_CODE=101;
	
    private LinearLayout mEmptyLy;//空
    private ImageView mDeleteAllIv;
    private RelativeLayout mAllRl;//总的
    private RelativeLayout mHintRl;//说明
    private RelativeLayout mBottomRl;//下单
    private ListView mGoodsListLv;
    private CartAdapter mCartAdapter;
    private CartDetailInfo mCartDetailInfo;
    private CheckBox mAllSelectCheckBox;
    private Button mNextBtn;
    private TextView mAllpriceTv;
    private TextView mSaleTwoTv;
    private TextView tv_delivery_time;
    
    /**
     * Counts checked lines, not units. Recomputed by getMoneyAndNum.
     */
    private int BuyNum=0;//下单商品数量
	private double money=0;//商品总价
	/**
	 * An empty value means "clear the whole cart". Otherwise it holds the id of the single item to
	 * delete.
	 */
	private String delId="";
	/**
	 * The list index removed once a single delete succeeds.
	 */
	private int delPosition=0;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_cart,container,false);
		mEmptyLy=(LinearLayout)view.findViewById(R.id.empty_ly);
	 	mDeleteAllIv=(ImageView)view.findViewById(R.id.delete_all_iv);
		mAllRl=(RelativeLayout)view.findViewById(R.id.all_rl);
		mHintRl=(RelativeLayout)view.findViewById(R.id.hint_rl);
		mBottomRl=(RelativeLayout)view.findViewById(R.id.bottom_rl);
		mGoodsListLv=(ListView)view.findViewById(R.id.goods_list_lv);
		mNextBtn=(Button)view.findViewById(R.id.next_btn);
		mAllSelectCheckBox=(CheckBox)view.findViewById(R.id.all_select);
		mAllpriceTv=(TextView)view.findViewById(R.id.shop_allprice_view);
		mSaleTwoTv=(TextView)view.findViewById(R.id.sale_two_tv);
		tv_delivery_time=(TextView)view.findViewById(R.id.tv_delivery_time);
		mNextBtn.setOnClickListener(this);
		mAllSelectCheckBox.setOnClickListener(this);
		mDeleteAllIv.setOnClickListener(this);
		// The ListView shows mEmptyLy whenever its adapter has no rows.
		mGoodsListLv.setEmptyView(mEmptyLy);
		return view;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.delete_all_iv:
			// Cleared so that deleteCart sends the whole-cart request, not the id left over from
			// an earlier single delete.
			delId="";
			SureDialog sureDialog = new SureDialog(context, "确认清空菜篮?",handler, true,SURE_CODE);
			sureDialog.setCanceledOnTouchOutside(false);
			sureDialog.show();
			break;
		case R.id.next_btn:
			// Relies on mCartDetailInfo having been loaded by getCartList. Ids go to the order
			// screen as "a,b,c".
			if(getIds().isEmpty()){
				LogUtil.showToast("请先选择商品");
			}else{
				intent.setClass(context, OrderSureActivity.class);
				intent.putExtra("ids",getIds());
				startActivity(intent);
			}
			break;
		case R.id.all_select:
			// Copies the checkbox state onto every line, then refreshes the rows and recomputes
			// the totals.
			if(mAllSelectCheckBox.isChecked()){
				for(int i=0;i<mCartDetailInfo.getList().size();i++){
					mCartDetailInfo.getList().get(i).setIsCheck(true);
				}
			}else{
				for(int i=0;i<mCartDetailInfo.getList().size();i++){
					mCartDetailInfo.getList().get(i).setIsCheck(false);
				}
			}
			
			mCartAdapter.notifyDataSetChanged();
			getMoneyAndNum();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The display is reset because selection state is rebuilt from the fresh server data that
		// getCartList fetches.
		mAllpriceTv.setText(context.getResources().getString(R.string.rmb)+"0.00");
		mAllSelectCheckBox.setChecked(false);
		mNextBtn.setText("下单(0)");
		
		getCartList();
	}
	
	/**
	 * 检测是否全部选中
	 */
	private void setAllCheckBox(){
		// With an empty list, the flag stays true and the box ends up checked.
		boolean isAllCheck=true;
		for(int i=0;i<mCartDetailInfo.getList().size();i++){
			if(!mCartDetailInfo.getList().get(i).isCheck()){
				isAllCheck=false;
				break;
			}
		}
		if(isAllCheck){
			mAllSelectCheckBox.setChecked(true);
		}else{
			mAllSelectCheckBox.setChecked(false);
		}
	}
	
	/**
	 * 获取已选中商品的ID
	 * @return
	 */
	private String getIds(){
		String ids="";
		for(int i=0;i<mCartDetailInfo.getList().size();i++){
			if(mCartDetailInfo.getList().get(i).isCheck()){
				ids+=mCartDetailInfo.getList().get(i).getId()+",";
			}
		}
		// Strips the trailing comma. For example, checked ids 12 and 15 give "12,15," and then
		// "12,15". With nothing checked, the result stays "".
		if(!ids.isEmpty()&&ids.length()>0){
			ids=ids.substring(0, ids.length()-1);
		}
		return ids;
	}
	
	
	/**
	 * 计算选中商品总价,数量
	 */
	private void getMoneyAndNum(){
		BuyNum=0;
		money=0;
		for(int i=0;i<mCartDetailInfo.getList().size();i++){
			if(mCartDetailInfo.getList().get(i).isCheck()){
				BuyNum++;
				// Line total is price × quantity. For example, "3.50" × "2" = 7.0, plus a second
				// checked line of 5.0, gives money 12.0 and BuyNum 2. A non-numeric price or
				// quantity throws NumberFormatException.
				money+=Double.valueOf(mCartDetailInfo.getList().get(i).getMarketprice())*Integer.valueOf(mCartDetailInfo.getList().get(i).getTotal());
			}
		}
		mAllpriceTv.setText(context.getResources().getString(R.string.rmb)+DoubleUtil.convert2dot(money));
		mNextBtn.setText("下单("+BuyNum+")");
	}
	
	Handler handler=new  Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			int arg1=msg.arg1;
			int arg2=msg.arg2;
			
			switch (msg.what) {
			case REQUEST_SUCCESS:
				mAllRl.setVisibility(View.VISIBLE);
				// The adapter wraps the same list object that the handler edits, so changes made
				// here show after notifyDataSetChanged.
				mCartAdapter=new CartAdapter(context, mCartDetailInfo.getList(),handler);
				mGoodsListLv.setAdapter(mCartAdapter);
				
				// The hint texts are only replaced when non-empty. If reminder is null, mSaleTwoTv
				// keeps its current visibility.
				if(mCartDetailInfo.getSaleset().getEnoughfree()==1){
					PromptingInfo promptingInfo=mCartDetailInfo.getReminder();
					 if(promptingInfo!=null){
						 mSaleTwoTv.setVisibility(View.VISIBLE);
						 if(promptingInfo.getFree_delivery()!=null&& !"".equals(promptingInfo.getFree_delivery())){
							 mSaleTwoTv.setText(promptingInfo.getFree_delivery());
						 }
						 if(promptingInfo.getDelivery_time()!=null&& !"".equals(promptingInfo.getDelivery_time())){
							 tv_delivery_time.setText(promptingInfo.getDelivery_time());
						 }
						 
					 }
				}else{
					mSaleTwoTv.setVisibility(View.GONE);
				}
				
				// The server total decides whether the hint, the order bar and the delete-all icon
				// appear.
				if(mCartDetailInfo.getTotal()>0){
					mHintRl.setVisibility(View.VISIBLE);
					mBottomRl.setVisibility(View.VISIBLE);
					mDeleteAllIv.setVisibility(View.VISIBLE);
				}else{
					mHintRl.setVisibility(View.GONE);
					mBottomRl.setVisibility(View.GONE);
					mDeleteAllIv.setVisibility(View.GONE);
				}
				break;
			case CAHNGE_CHECKBOX:
				// Any nonzero arg2 means checked.
				mCartDetailInfo.getList().get(arg1).setIsCheck(arg2==0?false:true);
				getMoneyAndNum();
				setAllCheckBox();
				break;
			case CAHNGE_NUM:
				// The quantity is stored as a string, and getMoneyAndNum parses it back with
				// Integer.valueOf.
				mCartDetailInfo.getList().get(arg1).setTotal(String.valueOf(arg2));
				mCartAdapter.notifyDataSetChanged();
				getMoneyAndNum();
				break;
			case DELETE_ACTION_REQUEST:
				// Remembered until confirmation, because the delete request runs later from
				// SURE_CODE.
				delId=mCartDetailInfo.getList().get(arg1).getId();
				delPosition=arg1;
				SureDialog sureDialog = new SureDialog(context, "确认删除该商品?",handler, true,SURE_CODE);
				sureDialog.setCanceledOnTouchOutside(false);
				sureDialog.show();
				break;
			case DELETE_ACTION_SUCCESS:
				// arg1 is the delPosition that deleteCart passed in.
				mCartDetailInfo.getList().remove(arg1);
				mCartAdapter.notifyDataSetChanged();
				if(mCartDetailInfo.getList().size()>0){
					mHintRl.setVisibility(View.VISIBLE);
					mBottomRl.setVisibility(View.VISIBLE);
					getMoneyAndNum();
				}else{
					mDeleteAllIv.setVisibility(View.GONE);
					mHintRl.setVisibility(View.GONE);
					mBottomRl.setVisibility(View.GONE);
				}
				//发送广播通知购物车更新
				Intent cartUpdateIntent = new Intent();
				// Lets other components that listen for "cart_update" refresh.
				cartUpdateIntent.setAction("cart_update");
				context.sendBroadcast(cartUpdateIntent);
				break;
			case DELETE_ALL_SUCCESS:
				mDeleteAllIv.setVisibility(View.GONE);
				// Clearing first means the size check that follows always takes the else branch,
				// which broadcasts a count of "0".
				mCartDetailInfo.getList().clear();
				mCartAdapter.notifyDataSetChanged();
				if(mCartDetailInfo.getList().size()>0){
					mHintRl.setVisibility(View.VISIBLE);
					mBottomRl.setVisibility(View.VISIBLE);
				}else{
					mHintRl.setVisibility(View.GONE);
					mBottomRl.setVisibility(View.GONE);
					//发送广播更新购物车数量
					Intent cartCountIntent = new Intent();
					cartCountIntent.setAction("cart_update_count");
					cartCountIntent.putExtra("cartcount", "0");
					context.sendBroadcast(cartCountIntent);
				}
				break;
			case SURE_CODE:
				// Deletes either one item or the whole cart, depending on whether delId is set.
				deleteCart();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 获取购物车列表
	 */
	private void getCartList() {
		try {
			if (HttpUtil.haveInternet(context)) {
				RequestParams requestParams = new RequestParams();
				// Set on the shared client, so these headers also go with its later requests.
				QushanApplication.client.addHeader("User-ID",
						MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? ""
								: MemberUtil.getMemberInfo(context)
										.getUserId());
				QushanApplication.client.addHeader("Authorization",
						MemberUtil.getMemberInfo(context).getToken()
								.isEmpty() ? "" : MemberUtil
								.getMemberInfo(context).getToken());
				
				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client.get(context, "https://api.shop.example/Shop/cart",
						requestParams, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								try {
									DialogUtil.hideHubWaitDialog();
									JSONObject obj =new JSONObject(content);
									// An object with a "status" key is an error reply. Its message
									// is shown and the cart view is left as it was.
									if(obj.has("status")){
										LogUtil.showToast(obj.getString("message"));
									}else{
										mCartDetailInfo = GsonUtil.stringToClass(CartDetailInfo.class,content);
										handler.obtainMessage(REQUEST_SUCCESS).sendToTarget();
									}
								} catch (Exception e) {
									DialogUtil.hideHubWaitDialog();
								}
								
							}

							@Override
							public void onFailure(Throwable error) {
								super.onFailure(error);
								DialogUtil.hideHubWaitDialog();
							}

						});
			} else {
				LogUtil.showTost(R.string.http_no_net);
			}
		} catch (Exception error) {
			LogUtil.showTost(error.toString());
		}
	}
	
	/**
	 * 删除购物车
	 */
	private void deleteCart(){
		try {
			if (HttpUtil.haveInternet(context)) {
				String url="https://api.shop.example/Shop/cart";
				// For example, delId "42" gives ".../Shop/cart/ids/42". An empty delId sends the
				// request for the whole cart.
				if(!delId.isEmpty()){
					url+="/ids/"+delId;
				}
				QushanApplication.client.addHeader("User-ID",
						MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? ""
								: MemberUtil.getMemberInfo(context)
										.getUserId());
				QushanApplication.client.addHeader("Authorization",
						MemberUtil.getMemberInfo(context).getToken()
								.isEmpty() ? "" : MemberUtil
								.getMemberInfo(context).getToken());
				
				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client.delete(context, url,
						 new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								try {
									DialogUtil.hideHubWaitDialog();
									JSONObject obj =new JSONObject(content);
									// A "status" substring anywhere in the reply marks an error.
									// Parsing still has to succeed first, or the catch only hides
									// the dialog.
									if(content.contains("status")){
										LogUtil.showToast(obj.getString("message"));
									}else{
										if(!delId.isEmpty()){
											// delPosition travels as arg1 to
											// DELETE_ACTION_SUCCESS, which removes that row.
											handler.obtainMessage(DELETE_ACTION_SUCCESS,delPosition,0).sendToTarget();
										}else{
											handler.obtainMessage(DELETE_ALL_SUCCESS,delPosition,0).sendToTarget();
										}
									}
								} catch (Exception e) {
									DialogUtil.hideHubWaitDialog();
								}
								
							}

							@Override
							public void onFailure(Throwable error) {
								// On failure, only the dialog closes. The list and delId keep
								// their current values.
								super.onFailure(error);
								DialogUtil.hideHubWaitDialog();
							}

						});
			} else {
				LogUtil.showTost(R.string.http_no_net);
			}
		} catch (Exception error) {
			LogUtil.showTost(error.toString());
		}
	}
}
