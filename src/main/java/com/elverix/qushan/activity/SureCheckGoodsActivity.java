/*
 * Runs the order-confirmation screen for cart goods. onCreate reads the goods and cart id from the
 * intent and calls initData, which fetches a checkout summary, parses it into mCheckSureInfo and
 * posts INIT_REQUEST so the handler runs initView to fill the page. After that, onClick switches
 * between courier delivery and self-pickup and opens the address or pickup-point pickers.
 * onActivityResult copies the picked address or pickup point into the string fields. creatOrder
 * sends those shared fields as the order request and, on success, opens the order state screen.
 */
package com.elverix.qushan.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.SureCheckAdapter;
import com.elverix.qushan.info.address.AddressInfo;
import com.elverix.qushan.info.checkGoodFragment.CheckSureInfo;
import com.elverix.qushan.info.orderSure.CarrierInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.view.ListViewForScrollView;
import com.elverix.qushan.view.MyEditText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 请求方式： GET
 * 请求参数：
 * goods		商品id和数量
 * packageid	购物车id
 */
public class SureCheckGoodsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message code that initData's success callback posts to handler, so that initView runs only
	 * after mCheckSureInfo has been parsed.
	 */
	private static final int INIT_REQUEST = 0;// 通知网络数据请求成功

	/**
	 * Compared with the result code in onActivityResult. Each picker this screen opens, the
	 * pickup-point list included, is started with this value as its request code.
	 */
	public static final int RESULT_CODE_ADDRESS = 0 ;  // 地址的请求码
	/**
	 * Only the result code a picker returns selects this branch; no launch here uses this value as
	 * a request code.
	 */
	public static final int RESULT_SELF_CARRIER = 1 ;  // 自提货点的请求码

	private ImageView mBackIv;
	private RelativeLayout mAddAddressRl;// 添加地址
	private LinearLayout mAddressRl;// 选择地址
	private LinearLayout mConsigneeLy;// 收货人
	private LinearLayout mMyselfLy;// 选择自提
	private ListViewForScrollView mGoodsListview;// 结算商品列表
	private RelativeLayout mAllRl;// 布局
	private TextView mExpressNameTv;// 快递地址名字
	private TextView mExpressTelTv;// 快递地址电话
	private TextView mExpressAddressTv;// 快递地址
	private TextView mConsigneeNameTv;// 收货人名字
	private TextView mConsigneeTelTv;// 收货人电话
	private TextView mGetSelfNameTv;// 自提点名字
	private TextView mGetSelfTelTv;// 自提点电话
	private TextView mGetSelfAddressTv;// 自提点地址
	private CheckBox mExpressCb;// 快递配送选择
	private CheckBox mSelfExpressCb;// 自提点取货
	private MyEditText mRemarkEt;// 备注
	private LinearLayout mGetSelfAddressLy;// 自提点地址
	private TextView mPriceTv;// 商品总价
	private TextView mExpressTv;// 运费
	private TextView mSureTv;// 确定下订单

	private AddressInfo mAddressInfo ;
	private CarrierInfo mCarrierInfo ;
    /**
     * Set once from the intent in onCreate and sent unchanged in both the confirm and create
     * requests.
     */
    private String packageid = "";
    private String goods = "";
	/**
	 * Filled from the server default in initView or from a picked address; the order cannot be
	 * submitted while it is empty.
	 */
	private String addressid = ""; // 地址id
	/**
	 * "0" means courier and "1" means pickup. The unchecked branches in onClick set it to "",
	 * which blocks submission.
	 */
	private String dispatchtype = "0"; // 配送方式 0物流配送 1自提
    /**
     * Taken from the server summary in initView. creatOrder sends it only while carrierid is
     * empty.
     */
    private String dispatchid = ""; // 快递运输
    /**
     * Cleared when courier is chosen. It is set from the picked or the server pickup point when
     * pickup is chosen.
     */
    private String carrierid = ""; // 自提点id
    /**
     * Always sent as "1" with the create request.
     */
    private String frompackage = "1"; // 来源于购物车
    private String remark = ""; // 备注

	/**
	 * Stays null until initData's callback parses the reply. initView and most onClick branches
	 * read it, so they assume the data has loaded.
	 */
	private CheckSureInfo mCheckSureInfo;
	private SureCheckAdapter mSureCheckAdapter;

	/**
	 * The Handler is built while the activity is constructed, so its messages are handled on the
	 * looper of that thread. This is how the network callback hands control to initView.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_REQUEST:// 数据请求成功后
				initView() ;				
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_goods_order);
		mBackIv = (ImageView) findViewById(R.id.back_iv);
		mAllRl = (RelativeLayout) findViewById(R.id.all_rl);
		mPriceTv = (TextView) findViewById(R.id.price_tv);
		mExpressTv = (TextView) findViewById(R.id.express_tv);
		mRemarkEt = (MyEditText) findViewById(R.id.remark_et);
		mSureTv = (TextView) findViewById(R.id.sure_tv);
		mAddAddressRl = (RelativeLayout) findViewById(R.id.add_address_rl);
		mAddressRl = (LinearLayout) findViewById(R.id.address_rl);
		mMyselfLy = (LinearLayout) findViewById(R.id.myself_ly);
		mGetSelfAddressLy = (LinearLayout) findViewById(R.id.get_self_address_rl);
		mConsigneeLy = (LinearLayout) findViewById(R.id.consignee_rl);
		mGoodsListview = (ListViewForScrollView) findViewById(R.id.goods_listview);
		mExpressNameTv = (TextView) findViewById(R.id.address_name_tv);
		mExpressTelTv = (TextView) findViewById(R.id.address_tel_tv);
		mExpressAddressTv = (TextView) findViewById(R.id.address_tv);
		mConsigneeNameTv = (TextView) findViewById(R.id.consignee_name_tv);
		mConsigneeTelTv = (TextView) findViewById(R.id.consignee_tel_tv);
		mGetSelfNameTv = (TextView) findViewById(R.id.get_self_name_tv);
		mGetSelfTelTv = (TextView) findViewById(R.id.get_self_tel_tv);
		mGetSelfAddressTv = (TextView) findViewById(R.id.get_self_address_tv);
		mExpressCb = (CheckBox) findViewById(R.id.express_cb);
		mSelfExpressCb = (CheckBox) findViewById(R.id.self_express_cb);
		
		mBackIv.setOnClickListener(this);
		mExpressCb.setOnClickListener(this);
		mSelfExpressCb.setOnClickListener(this);
		mAddAddressRl.setOnClickListener(this);
		mAddressRl.setOnClickListener(this);
		mConsigneeLy.setOnClickListener(this);
		mGetSelfAddressLy.setOnClickListener(this);
		mSureTv.setOnClickListener(this);
		
		// getExtras() must not be null here, so the launching screen has to pass extras with the
		// keys "packageid" and "goods".
		packageid = getIntent().getExtras().getString("packageid") ;
		goods = getIntent().getExtras().getString("goods") ;
		initData(goods, packageid) ;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The switch uses the result code the picker sets, not the request code.
		// Activity.RESULT_CANCELED is 0 and equals RESULT_CODE_ADDRESS, so a cancelled picker also
		// lands in the address branch. There, a null data makes getSerializableExtra throw, and
		// the catch below swallows it, leaving all state unchanged.
		switch (resultCode) {
		case RESULT_CODE_ADDRESS: // 快递地址请求码
			try {
				mAddressInfo = (AddressInfo) data.getSerializableExtra("address_obj") ;
				// An address is accepted only when its province is non-empty. Otherwise the
				// previous selection and its views stay as they were.
				if (mAddressInfo!=null && mAddressInfo.getProvince()!=null && !mAddressInfo.getProvince().isEmpty()) {
					// Courier mode shows the full address panel, while pickup mode shows only the
					// consignee row. Both are filled below, so switching modes later shows current
					// data.
					if (mExpressCb.isChecked()) {// 选中快递配送
						mAddressRl.setVisibility(View.VISIBLE);
					}else {// 未选中快递配送
						mConsigneeLy.setVisibility(View.VISIBLE);
					}
					mAddAddressRl.setVisibility(View.GONE);
					
					// 赋值
					addressid = mAddressInfo.getId() ;
					
					// 快递信息、收货人 信息
					mExpressNameTv.setText(mAddressInfo.getRealname());
					mExpressTelTv.setText(mAddressInfo.getMobile());
					// The parts are joined with no separator, so province, city, area and street
					// appear as one continuous string.
					mExpressAddressTv.setText(mAddressInfo.getProvince()+mAddressInfo.getCity()
							+mAddressInfo.getArea()+mAddressInfo.getAddress());
					mConsigneeNameTv.setText(mAddressInfo.getRealname());
					mConsigneeTelTv.setText(mAddressInfo.getMobile());
				}			
			} catch (Exception e) {
			}
			break;
		case RESULT_SELF_CARRIER: // 自提点请求码
			try {
				mCarrierInfo = (CarrierInfo) data.getSerializableExtra("carrier_obj") ;
				// A null id from getId() throws here and is swallowed by the catch, so the pickup
				// point is left unchanged.
				if (mCarrierInfo!=null && !mCarrierInfo.getId().isEmpty()) {
					carrierid = mCarrierInfo.getId() ;
					// 自提点信息
					mGetSelfNameTv.setText(mCarrierInfo.getStorename());
					mGetSelfTelTv.setText(mCarrierInfo.getMobile());
					mGetSelfAddressTv.setText(mCarrierInfo.getAddress());
				}		
			} catch (Exception e) {
			}
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.sure_tv:
			// dispatchtype is empty only after one of the unchecked branches in onClick has
			// cleared it.
			if (dispatchtype.isEmpty()) {
				LogUtil.showToast("请先选择配送方式");
				return;
			}
			
			// Both modes require an address, because pickup mode still sends the consignee's
			// address id.
			if (addressid.isEmpty()) {
				LogUtil.showToast("请新增配送地址");
				return;
			}
			
			// The remark is read at submit time, so edits made up to the tap are included.
			remark = mRemarkEt.getText().toString().trim();
			creatOrder() ;
			break;
		case R.id.express_cb:// 选择快递配送
			// Courier mode clears carrierid so that creatOrder sends dispatchid. An address picked
			// in this session is preferred over the server default when setting addressid.
			if (mExpressCb.isChecked()) {
				dispatchtype = "0" ;
				carrierid = "" ;
				if ((mCheckSureInfo.getAddress()!=null && !mCheckSureInfo.getAddress().getId().isEmpty()) 
						|| (mAddressInfo!= null && mAddressInfo.getId()!=null && !mAddressInfo.getId().isEmpty())) {
					if (mAddressInfo!= null && mAddressInfo.getId()!=null && !mAddressInfo.getId().isEmpty()) {					
						addressid = mAddressInfo.getId() ; // 赋值
					}else {
						addressid = mCheckSureInfo.getAddress().getId() ; // 赋值
					}
					mAddressRl.setVisibility(View.VISIBLE);		
				}else {
					mAddAddressRl.setVisibility(View.VISIBLE);
				}				
				mMyselfLy.setVisibility(View.GONE);
				mSelfExpressCb.setChecked(false);
				
				// The checked box is disabled and the other is enabled, so the user changes mode
				// by checking the other box, which unchecks this one.
				mExpressCb.setEnabled(false);
				mSelfExpressCb.setEnabled(true);
			}else {// 快递配送取消
				dispatchtype = "" ;
				addressid = "" ;
				mAddressRl.setVisibility(View.GONE);
				mMyselfLy.setVisibility(View.GONE);
				mAddAddressRl.setVisibility(View.GONE);
			}	
			break;
		case R.id.self_express_cb:// 选择自提点取货
			if (mSelfExpressCb.isChecked()) {
				dispatchtype = "1" ;
				// Same address preference as courier mode: the picked address first, then the
				// server default. The pickup point follows the same order, the picked point before
				// the server's.
				if ((mCheckSureInfo.getAddress()!=null && !mCheckSureInfo.getAddress().getId().isEmpty())
						|| (mAddressInfo!= null && mAddressInfo.getId()!=null && !mAddressInfo.getId().isEmpty())) {
					// 收货人id赋值
					if (mAddressInfo!= null && mAddressInfo.getId()!=null && !mAddressInfo.getId().isEmpty()) {					
						addressid = mAddressInfo.getId() ; // 赋值
					}else {
						addressid = mCheckSureInfo.getAddress().getId() ; // 赋值
					}
					
					// 自提点id赋值
					if (mCarrierInfo!= null && mCarrierInfo.getId()!=null && !mCarrierInfo.getId().isEmpty()) {					
						carrierid = mCarrierInfo.getId() ; // 赋值
					}else {
						carrierid = mCheckSureInfo.getCarrier().getId() ; // 赋值
					}
				
					// With a known address, the consignee row is shown. Without one, the
					// add-address row is shown instead, so that submission can get past the
					// addressid check.
					mConsigneeLy.setVisibility(View.VISIBLE);
					mAddAddressRl.setVisibility(View.GONE);
				}else {
					mConsigneeLy.setVisibility(View.GONE);
					mAddAddressRl.setVisibility(View.VISIBLE);
				}				
				// The pickup panel is shown whenever pickup is checked, even before any address
				// exists.
				mMyselfLy.setVisibility(View.VISIBLE);
				mAddressRl.setVisibility(View.GONE);
				mExpressCb.setChecked(false);				
				mExpressCb.setEnabled(true);
				mSelfExpressCb.setEnabled(false);			
			}else {
				dispatchtype = "" ;
				mAddAddressRl.setVisibility(View.GONE);
				mAddressRl.setVisibility(View.GONE);
				mMyselfLy.setVisibility(View.GONE);
			}	
			break;
		case R.id.address_rl:
			// Preselects the current address in the picker. The order of preference is the id
			// picked here, then the server default, then "".
			Intent in = new Intent(context, OrderCheckAddressListActivity.class);
			in.putExtra("address_from", "SureCheckGoodsActivity");
			if (mAddressInfo!= null && mAddressInfo.getId()!=null) {
				in.putExtra("id", mAddressInfo.getId());
			}else if(mCheckSureInfo.getAddress()!=null && mCheckSureInfo.getAddress().getId()!=null 
					&& !mCheckSureInfo.getAddress().getId().isEmpty()){
				in.putExtra("id", mCheckSureInfo.getAddress().getId());
			}else {
				in.putExtra("id", "");
			}
			startActivityForResult(in,RESULT_CODE_ADDRESS);
			break;
		case R.id.add_address_rl:
			// The add-address entry always opens the picker with an empty id, so nothing is
			// preselected.
			Intent addIn = new Intent(context, OrderCheckAddressListActivity.class);
			addIn.putExtra("address_from", "SureCheckGoodsActivity");
			addIn.putExtra("id", "");
			startActivityForResult(addIn,RESULT_CODE_ADDRESS);
			break;
		case R.id.consignee_rl:
			Intent consigIn = new Intent(context, OrderCheckAddressListActivity.class);
			consigIn.putExtra("address_from", "SureCheckGoodsActivity");
			if (mAddressInfo!= null && mAddressInfo.getId()!=null) {
				consigIn.putExtra("id", mAddressInfo.getId());
			}else if(mCheckSureInfo.getAddress()!=null && mCheckSureInfo.getAddress().getId()!=null 
					&& !mCheckSureInfo.getAddress().getId().isEmpty()){
				consigIn.putExtra("id", mCheckSureInfo.getAddress().getId());
			}else {
				consigIn.putExtra("id", "");
			}
			startActivityForResult(consigIn,RESULT_CODE_ADDRESS);
			break;
		case R.id.get_self_address_rl:
			Intent carrierIn = new Intent(context , OrderCheckCarrierListActivity.class) ;
			carrierIn.putExtra("address_from", "SureCheckGoodsActivity");
			// The whole summary is passed under the key "carrier_obj". The branch taken in
			// onActivityResult depends on the result code the picker returns.
			carrierIn.putExtra("carrier_obj", mCheckSureInfo) ;
			startActivityForResult(carrierIn,RESULT_CODE_ADDRESS);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 页面初始化
	 */
	private void initView(){
		// The page container is revealed only here, once mCheckSureInfo holds parsed data.
		mAllRl.setVisibility(View.VISIBLE) ;
		mSureCheckAdapter = new SureCheckAdapter(context, mCheckSureInfo.getGoods());
		mGoodsListview.setAdapter(mSureCheckAdapter) ;
		
		// The summary must contain a dispatch entry; its id is kept for the courier case in
		// creatOrder.
		dispatchid = mCheckSureInfo.getDispatch().getId() ;
		
		// 快递地址显示数据
		if (mCheckSureInfo.getAddress()!=null && !mCheckSureInfo.getAddress().getId().isEmpty()) {
			// 赋值
			addressid = mCheckSureInfo.getAddress().getId() ;
			
			mExpressNameTv.setText(mCheckSureInfo.getAddress().getRealname());
			mExpressTelTv.setText(mCheckSureInfo.getAddress().getMobile());
			mExpressAddressTv.setText(mCheckSureInfo.getAddress().getProvince()+mCheckSureInfo.getAddress().getCity()
					+mCheckSureInfo.getAddress().getArea()+mCheckSureInfo.getAddress().getAddress());
			
			// A server default address fills the courier panel and hides the add-address row.
			// Without one, only the add-address row is shown.
			mAddressRl.setVisibility(View.VISIBLE) ;
			mAddAddressRl.setVisibility(View.GONE) ;
		}else {
			mAddressRl.setVisibility(View.GONE) ;
			mAddAddressRl.setVisibility(View.VISIBLE) ;
		}
		
		// 自提点数据
		if (mCheckSureInfo.getCarrier()!=null && !mCheckSureInfo.getCarrier().getId().isEmpty()) {
			// The consignee row is filled only when the server also returned an address; otherwise
			// it keeps its layout defaults.
			if(mCheckSureInfo.getAddress()!=null && !mCheckSureInfo.getAddress().getId().isEmpty()){
				// 收货人信息
				mConsigneeNameTv.setText(mCheckSureInfo.getAddress().getRealname());
				mConsigneeTelTv.setText(mCheckSureInfo.getAddress().getMobile());
			}	

			// 自提点信息
			mGetSelfNameTv.setText(mCheckSureInfo.getCarrier().getStorename());
			mGetSelfTelTv.setText(mCheckSureInfo.getCarrier().getMobile());
			mGetSelfAddressTv.setText(mCheckSureInfo.getCarrier().getAddress());
		}else {			
			// With no server pickup point, the pickup checkbox is hidden, which leaves courier
			// delivery as the only mode.
			mSelfExpressCb.setVisibility(View.GONE) ;
		}
		
		// 默认选择快递配送
		mExpressCb.setChecked(true);
		// Courier is the default mode, which matches dispatchtype's initial value "0". Disabling
		// the box stops it from being unchecked directly.
		mExpressCb.setEnabled(false);
		mMyselfLy.setVisibility(View.GONE);
		
		// Both amounts are shown with the currency string resource in front. For example, 12.5 and
		// 0.0 display as that prefix followed by "12.5" and "0.0".
		mPriceTv.setText(getResources().getString(R.string.rmb)+String.valueOf(mCheckSureInfo.getGoodsprice()));
		mExpressTv.setText(getResources().getString(R.string.rmb)+String.valueOf(mCheckSureInfo.getDispatchprice()));
		// Draws the goods total with a strike-through line.
		mPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG) ;
	}
	
	/**
	 * 数据请求
	 * @param goods 商品id和数量
	 * @param packageid 购物车id
	 */
    private void initData(String goods,String packageid){
        try{
            // When offline, only a toast is shown, no request is sent and the page stays hidden.
            if(HttpUtil.haveInternet(context)){
                RequestParams requestParams = new RequestParams();
                requestParams.put("goods", goods);
                requestParams.put("packageid", packageid);

                // The user id and token are added as headers on the shared client. Each falls back
                // to "" when empty.
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());

                DialogUtil.showHubWaitDialog(context,"加载中...");

                QushanApplication.client.get(context,"https://api.shop.example/Package/confirm", requestParams, new AsyncHttpResponseHandler(){

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							DialogUtil.hideHubWaitDialog();
							// A reply with a "message" key is treated as an error and shown as
							// a toast, and the page is never initialised.
							if (new JSONObject(content).has("message")) {
								LogUtil.showToast(new JSONObject(content).getString("message"));
							}else {					
								// Parsing happens in the callback, but the view work is posted
								// through handler, so initView runs on the handler's looper.
								mCheckSureInfo = GsonUtil.stringToClass(CheckSureInfo.class, content) ;
								handler.obtainMessage(INIT_REQUEST).sendToTarget() ;
							}
						} catch (Exception e) {
							// A parse or read error only closes the dialog; the page stays hidden
							// and no message is shown.
							DialogUtil.hideHubWaitDialog();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						// A network failure also only closes the dialog, with no toast.
						DialogUtil.hideHubWaitDialog();
					}
                	
                });
            }else{
                LogUtil.showTost(R.string.http_no_net);
            }
        }catch (Exception e){
            LogUtil.showTost(e.toString());
        }
    }

    /**
	 * 創建訂單請求
	 */
	private void creatOrder() {
		try {
			if(HttpUtil.haveInternet(context)){
	            RequestParams requestParams = new RequestParams();
	            requestParams.put("goods", goods);
	            requestParams.put("packageid", packageid);
	            requestParams.put("addressid", addressid);
	            requestParams.put("dispatchtype", dispatchtype);
	            // Only one delivery id is sent. For example, with carrierid "" the dispatchid from
	            // the summary goes out, and with carrierid "7" dispatchid is sent as "" while
	            // carrierid carries "7".
	            requestParams.put("dispatchid", carrierid.isEmpty()?dispatchid:"");
	            requestParams.put("carrierid", carrierid);
	            requestParams.put("frompackage", frompackage);
	            requestParams.put("remark", remark);

	            QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
	            QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());

	            DialogUtil.showHubWaitDialog(context,"加载中...");

	            // Sent as a POST with the fields gathered above. The headers are set again just
	            // before it.
	            QushanApplication.client.post(context,"https://api.shop.example/Package/create", requestParams, new AsyncHttpResponseHandler(){

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							DialogUtil.hideHubWaitDialog();
							JSONObject obj = new JSONObject(content);
							// A "message" key marks a failed order: it is shown as a toast and the
							// user stays on this screen.
							if (obj.has("message")) {
								LogUtil.showToast(obj.getString("message"));
							}else {
								// If the reply lacks "orderid", getString throws and the catch
								// only closes the dialog.
								String orderid = obj.getString("orderid");
								Intent intent = new Intent(SureCheckGoodsActivity.this, OrderStateActivity.class);
								intent.putExtra("order_state_id", orderid);
								intent.putExtra("order_state_from", "SureCheckGoodsActivity");
								startActivity(intent);
								// This screen closes once the order state screen starts, so
								// pressing back does not return to the submitted form.
								finish();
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
	        }else{
	            LogUtil.showTost(R.string.http_no_net);
	        }
		} catch (Exception e) {
			LogUtil.showTost(e.toString());
		}
	}
}
