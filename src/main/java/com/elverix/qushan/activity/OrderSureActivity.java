/*
 * Builds an order-confirmation screen from a server "confirm" response and then submits the order.
 * onCreate reads comma-separated cart ids from the launching intent and calls initOrder. initOrder
 * fetches the order details, parses them into mOrderSureDetailInfo and posts REQUEST_SUEECSS to
 * the handler, which runs initView to fill the screen. The delivery checkboxes, picked address,
 * pickup point, coupon and typed points count set the shared fields dispatchtype, addressid,
 * carrier, couponid and LuzhuNum, which calculateOrderMoney reads to redraw the payable total.
 * Confirming in the dialog leads the handler to call creatOrder, which opens the payment screen
 * once the server returns an order id.
 */
package com.elverix.qushan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.OrderSureGoodsAdapter;
import com.elverix.qushan.info.address.AddressInfo;
import com.elverix.qushan.info.myCoupon.ItemCouponListInfo;
import com.elverix.qushan.info.orderSure.CarrierInfo;
import com.elverix.qushan.info.orderSure.OrderSureDetailInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.DoubleUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HelpUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.view.ListViewForScrollView;
import com.elverix.qushan.view.MyEditText;
import com.elverix.qushan.view.dialog.SureDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 功能描述：确认订单页面
 */
public class OrderSureActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackIv; // 返回按钮
    private CheckBox mExpressCb; // 快递配送
    private CheckBox mSelfExpressCb; // 自提
    private TextView mPriceTotalTv; // 总计
    private TextView mFreightTv; // 运费
    private TextView mAllpriceTv; // 结算总价
    private TextView mCouponTv; // 优惠券
    private TextView mNumMyCouponTv; // 我的优惠券
    private TextView mDeductTotalTv; // 可使用鲁珠
    private TextView mDeductTv; // 共包含多少颗鲁珠
    private TextView mGoodsNumTv; // 共包含多少个菜品
    private ListViewForScrollView mGoodsListview; // 显示菜品
    private TextView mFreightHintTv; // 运费提示
    private RelativeLayout mAllRl; // 全部的布局
    private RelativeLayout mCouponRl; // 优惠券
    private RelativeLayout mDeductRl; // 当前账户可使用鲁珠
    private RelativeLayout mFreightRl; // 运费
    private MyEditText mRemarkEt; // 订单备注
    private MyEditText mUsedluzhuEt; // 使用鲁珠数量
    private Button sure_btn;
    private RelativeLayout mAddAddressRl; // 添加配送地址
    private LinearLayout mAddressRl; // 配送地址
    private LinearLayout mMyselfLy; // 自提地址
    private LinearLayout mConsigneeLy; // 自提收货人信息
    private LinearLayout mGetSelfAddressLy;
    private TextView mExpressNameTv; // 配送收货人名称
    private TextView mExpressTelTv; // 配送收货人电话
    private TextView mExpressAddressTv; // 配送收货人详细地址
    private TextView mConsigneeNameTv; // 自提收货人名称
    private TextView mConsigneeTelTv; // 自提收货人电话
    private TextView mGetSelfNameTv; // 自提点名称
    private TextView mGetSelfTelTv; // 自提点电话
    private TextView mGetSelfAddressTv; // 自提点详细地址
    private TextView discount_price_tv;
    private RelativeLayout rl_discount_price;
    private TextView discount_point_tv;
    private View discount_line;
    /**
     * Comma-separated cart ids taken from the "ids" extra in onCreate. They are sent as "cartids"
     * by both initOrder and creatOrder, and split into idsArray for the goods adapter.
     */
    private String ids = ""; // 购物车ID
    private String addressid = ""; // 收货地址ID
    /**
     * Empty until a delivery mode is set. initView turns an empty value into "0", and the submit
     * button refuses to continue while this is still empty.
     */
    private String dispatchtype = ""; // 0 快递 1自提
    /**
     * Set from the response's dispatch object in initView. Both requests send it only while
     * carrier is empty, and send an empty string otherwise.
     */
    private String dispatchid = ""; // 配送方式id
    /**
     * Written only as a side effect of calculateOrderMoney. It becomes empty when no coupon is
     * selected or when the coupon's back type is not "0", "1" or "2".
     */
    private String couponid = "";
    // 如果fromcart＝1，则为从购物车提交的订单，这时，参数为cartids：id1,id2。
    // 如果fromcart=0，则以商品的形式提交订单，这时，参数为goods：：id1,optionid1,total1|id2,optionid2,total2（即用|分隔每个商品id以及规格以及总数，用法和单规格商品一样）。
    private String fromcart = "1";
    /**
     * Rebuilt by initView from the response goods list in the form goodsid,optionid,total joined
     * by "|", and sent unchanged as the "goods" parameter of creatOrder.
     */
    private String goods = ""; // 商品参数
    private String deduct = "";
    /**
     * Copied in initView from the response's second deduct credit value and passed through to
     * creatOrder as "deduct2".
     */
    private String deduct2 = "";
    /**
     * These three values are the message codes the handler switches on. REQUEST_SUEECSS is also
     * reused as the request code for every startActivityForResult call in onClick.
     */
    public static final int UPDATE_GOODS_NUM_SUEECSS = 1; // 修改商品数量
    public static final int CREAT_ORDER = 101; // 生成订单
    public static final int REQUEST_SUEECSS = 0; // 请求成功
    private String[] idsArray; // 购物车ID
    /**
     * Child screens report back through these result codes, and onActivityResult dispatches on
     * them alone, without checking the request code. The value 0 is also Activity.RESULT_CANCELED,
     * so a child that closes without setting a result lands in the address branch, usually with
     * null data, which that branch's try/catch absorbs.
     */
    public static final int RESULT_CODE_ADDRESS = 0; // 收货地址
    public static final int RESULT_CODE_COUPON = 1; // 我的优惠券
    public static final int RESULT_CODE_NOT_UPDATE = 2; // 不做修改
    public static final int RESULT_CODE_NOTHING = 3; // 不使用优惠券
    public static final int RESULT_SELF_CARRIER=4; //自提点
    private OrderSureDetailInfo mOrderSureDetailInfo; // 订单数据
    private OrderSureGoodsAdapter mOrderSureGoodsAdapter; // 菜品
    /**
     * Id of the pickup point. It is empty in express mode, and while it is non-empty both requests
     * send an empty dispatchid.
     */
    private String carrier = ""; // 自提门店的ID
    private SureDialog mSureDialog;
    private String remark = "";
    private String orderid = "";
    /**
     * Number of points typed into mUsedluzhuEt, or 0 when the field is empty. It lowers the total
     * in calculateOrderMoney and is sent as "deduct_credit".
     */
    private int LuzhuNum = 0;
    /**
     * Address returned by the address-list screen. Wherever an address id is resolved, a non-empty
     * id here is preferred over the default address in the response.
     */
    private AddressInfo mAddressInfo;
    /**
     * Pickup point returned by the carrier-list screen. A non-empty id here is preferred over the
     * first entry of the response's carrier list.
     */
    private CarrierInfo mCarrierInfo;

    //优惠券信息
    private ItemCouponListInfo mItemCouponListInfo;

    /**
     * Created with the activity, so handleMessage runs on the main thread. This class posts
     * REQUEST_SUEECSS itself from initOrder, and it also hands the handler to
     * OrderSureGoodsAdapter and to SureDialog together with CREAT_ORDER.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int arg1 = msg.arg1;
            int arg2 = msg.arg2;
            switch (msg.what) {
                // Runs initOrder again with the same cart ids, so the whole screen is rebuilt from
                // a fresh server response.
                case UPDATE_GOODS_NUM_SUEECSS:
                    initOrder(ids);
                    break;
                case CREAT_ORDER:// 生成订单
                    // The remark is read only at this point, so any text typed before the dialog
                    // is confirmed goes into the create request.
                    remark = mRemarkEt.getText().toString().trim();
                    creatOrder();
                    break;
                case REQUEST_SUEECSS: // 确认订单
                    // Reached only after initOrder's success callback has replaced
                    // mOrderSureDetailInfo, so initView always renders the latest response.
                    initView(); // 显示订单详情数据
                    break;
            }
        }
    };
    private OptionsPickerView pvOptions;

    /**
     * Binds the views, registers this activity as the click listener and starts the first fetch.
     * The points watcher is attached here but reads mOrderSureDetailInfo, which is only filled
     * once the first response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_sure);
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mPriceTotalTv = (TextView) findViewById(R.id.price_total_tv);
        mFreightTv = (TextView) findViewById(R.id.freight_tv);
        mAllpriceTv = (TextView) findViewById(R.id.shop_allprice_view);
        mGoodsNumTv = (TextView) findViewById(R.id.goods_num_tv);
        mCouponTv = (TextView) findViewById(R.id.coupon_tv);
        mNumMyCouponTv = (TextView) findViewById(R.id.num_my_coupon_tv);
        mDeductTotalTv = (TextView) findViewById(R.id.deduct_total_tv);
        mDeductTv = (TextView) findViewById(R.id.deduct_tv);
        mGoodsListview = (ListViewForScrollView) findViewById(R.id.goods_listview);
        mAllRl = (RelativeLayout) findViewById(R.id.all_rl);
        mRemarkEt = (MyEditText) findViewById(R.id.remark_et);
        mUsedluzhuEt = (MyEditText) findViewById(R.id.used_luzhu_et);
        sure_btn = (Button) findViewById(R.id.sure_btn);
        mCouponRl = (RelativeLayout) findViewById(R.id.coupon_rl);
        mDeductRl = (RelativeLayout) findViewById(R.id.deduct__rl);
        mFreightRl = (RelativeLayout) findViewById(R.id.freight_rl);
        discount_point_tv = (TextView) findViewById(R.id.discount_point_tv);
        discount_price_tv = (TextView) findViewById(R.id.discount_price_tv);
        rl_discount_price = (RelativeLayout) findViewById(R.id.rl_discount_price);
        discount_line = findViewById(R.id.discount_line);
        mExpressCb = (CheckBox) findViewById(R.id.express_cb);
        mSelfExpressCb = (CheckBox) findViewById(R.id.self_express_cb);
        mAddAddressRl = (RelativeLayout) findViewById(R.id.add_address_rl);
        mAddressRl = (LinearLayout) findViewById(R.id.address_rl);
        mMyselfLy = (LinearLayout) findViewById(R.id.myself_ly);
        mGetSelfAddressLy=(LinearLayout)findViewById(R.id.get_self_address_rl);
        mConsigneeLy = (LinearLayout) findViewById(R.id.consignee_rl);
        mGoodsListview = (ListViewForScrollView) findViewById(R.id.goods_listview);
        mExpressNameTv = (TextView) findViewById(R.id.address_name_tv);
        mExpressTelTv = (TextView) findViewById(R.id.address_tel_tv);
        mExpressAddressTv = (TextView) findViewById(R.id.address_tv);
        mFreightHintTv = (TextView) findViewById(R.id.freight_hint_tv);
        mConsigneeNameTv = (TextView) findViewById(R.id.consignee_name_tv);
        mConsigneeTelTv = (TextView) findViewById(R.id.consignee_tel_tv);
        mGetSelfNameTv = (TextView) findViewById(R.id.get_self_name_tv);
        mGetSelfTelTv = (TextView) findViewById(R.id.get_self_tel_tv);
        mGetSelfAddressTv = (TextView) findViewById(R.id.get_self_address_tv);
        mBackIv.setOnClickListener(this);
        sure_btn.setOnClickListener(this);
        mCouponRl.setOnClickListener(this);
        mExpressCb.setOnClickListener(this);
        mSelfExpressCb.setOnClickListener(this);
        mAddAddressRl.setOnClickListener(this);
        mAddressRl.setOnClickListener(this);
        mConsigneeLy.setOnClickListener(this);
        mGetSelfAddressLy.setOnClickListener(this);
        mUsedluzhuEt.addTextChangedListener(luZhuWatcher);
        pvOptions = new OptionsPickerView(context);
        // The launching intent must carry extras with an "ids" string, otherwise split throws. For
        // example, "12,15" gives idsArray {"12","15"}.
        ids = getIntent().getExtras().getString("ids");
        idsArray = ids.split(",");
        // On the first fetch dispatchtype, addressid and carrier are all empty, so dispatchid is
        // sent as an empty string as well.
        initOrder(ids);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.express_cb: // 快递
                // After a box is checked, it is disabled and the other box is enabled, so the two
                // checkboxes behave like a radio pair. setChecked on the other box does not fire
                // onClick.
                if (mExpressCb.isChecked()) {
                    dispatchtype = "0";
                    // Clearing carrier makes later requests send dispatchid again and "carrierid"
                    // empty.
                    carrier = "";
                    // 判断地址信息，是否显示添加地址或者地址
                    if ((mOrderSureDetailInfo.getAddress() != null && !mOrderSureDetailInfo.getAddress().getId().isEmpty()) ||
                            (mAddressInfo != null && mAddressInfo.getId()!=null && !mAddressInfo.getId().isEmpty())) {
                        if (mAddressInfo!=null && mAddressInfo.getId()!=null && !mAddressInfo.getId().isEmpty()){
                            addressid =mAddressInfo.getId();
                        }else {
                            addressid =mOrderSureDetailInfo.getAddress().getId();
                        }
                        mAddressRl.setVisibility(View.VISIBLE);
                    } else {
                        mAddAddressRl.setVisibility(View.VISIBLE);
                    }
                    mMyselfLy.setVisibility(View.GONE);
                    mSelfExpressCb.setChecked(false);
                    mExpressCb.setEnabled(false);
                    mSelfExpressCb.setEnabled(true);
                    mFreightRl.setVisibility(View.VISIBLE);
                    // 设置总价
                    mAllpriceTv.setText(context.getResources().getString(R.string.rmb) + DoubleUtil.convert2dot(calculateOrderMoney()));
                    initOrder(ids);
                } else {
                    dispatchtype = "";
                    addressid = "";
                    mAddressRl.setVisibility(View.GONE);
                    mMyselfLy.setVisibility(View.GONE);
                    mAddAddressRl.setVisibility(View.GONE);
                }
                break;
            case R.id.self_express_cb: // 自提
                if (mSelfExpressCb.isChecked()) {
                    dispatchtype = "1";
                    if (mCarrierInfo!=null && mCarrierInfo.getId()!=null && !mCarrierInfo.getId().isEmpty()){
                        carrier = mCarrierInfo.getId();
                    }else {
                        // With no picked pickup point, the first carrier in the response list is
                        // used. The list must hold at least one entry at this point.
                        carrier = mOrderSureDetailInfo.getCarrier_list().get(0).getId();
                    }
                    if ((mOrderSureDetailInfo.getAddress() != null && !mOrderSureDetailInfo.getAddress().getId().isEmpty()) ||
                            (mAddressInfo != null && mAddressInfo.getId()!=null && !mAddressInfo.getId().isEmpty())) {
                        if (mAddressInfo!=null && mAddressInfo.getId()!=null && !mAddressInfo.getId().isEmpty()){
                            addressid =mAddressInfo.getId();

                        }else {
                            addressid =mOrderSureDetailInfo.getAddress().getId();
                        }
                        // Pickup also needs an address, because it supplies the consignee name and
                        // phone. Without one, the add-address row shows instead and the submit
                        // check blocks on the empty addressid.
                        mConsigneeLy.setVisibility(View.VISIBLE);
                        mAddAddressRl.setVisibility(View.GONE);
                    } else {
                        mConsigneeLy.setVisibility(View.GONE);
                        mAddAddressRl.setVisibility(View.VISIBLE);
                    }
                    // 设置总价
                    mAllpriceTv.setText(context.getResources().getString(R.string.rmb) + DoubleUtil.convert2dot(calculateOrderMoney()));
                    mFreightRl.setVisibility(View.GONE);
                    mMyselfLy.setVisibility(View.VISIBLE);
                    mAddressRl.setVisibility(View.GONE);
                    mExpressCb.setChecked(false);
                    mExpressCb.setEnabled(true);
                    mSelfExpressCb.setEnabled(false);
                    initOrder(ids);
                } else {
                    dispatchtype = "";
                    mAddAddressRl.setVisibility(View.GONE);
                    mAddressRl.setVisibility(View.GONE);
                    mMyselfLy.setVisibility(View.GONE);
                }
                break;
            case R.id.sure_btn:
                // 判断配送方式
                if (dispatchtype.isEmpty()) {
                    LogUtil.showToast("请先选择配送方式");
                } else if (!dispatchtype.isEmpty() && addressid.isEmpty()) {
                    LogUtil.showToast("请添加配送地址");
                } else {
                    // 设置提示
                    mSureDialog = new SureDialog(context,"亲,确认创建订单吗?",handler,true,CREAT_ORDER);
                    mSureDialog.setCanceledOnTouchOutside(false);
                    mSureDialog.show();

                }
                break;
            case R.id.coupon_rl: // 我的优惠券
                // couponcount arrives as a numeric string. The coupon screen opens only when it
                // parses to a value above zero.
                if (Integer.valueOf(mOrderSureDetailInfo.getCouponcount()) > 0) {
                    Intent intent = new Intent(context, OrderCouponListActivity.class);
                    if (mItemCouponListInfo != null && mItemCouponListInfo.getId() != null && !mItemCouponListInfo.getId().isEmpty()) {
                        intent.putExtra("coupon_id", mItemCouponListInfo.getId());
                    } else {
                        intent.putExtra("coupon_id", "");
                    }
                    intent.putExtra("order_goods_money",mOrderSureDetailInfo.getGoodsprice());
                    // The current coupon id, or an empty string, and the goods price go to the
                    // coupon list. Its answer comes back as RESULT_CODE_COUPON or
                    // RESULT_CODE_NOTHING.
                    startActivityForResult(intent, REQUEST_SUEECSS);
                }
                break;
            case R.id.address_rl:
                Intent intent = new Intent(context, OrderCheckAddressListActivity.class);
                intent.putExtra("address_from","SureCheckGoodsActivity");
                // Unlike the checkbox branches, this checks only that the picked id is non-null,
                // so an empty picked id is passed on as it is.
                if (mAddressInfo!=null && mAddressInfo.getId()!=null){
                    intent.putExtra("id",mAddressInfo.getId());
                }else if (mOrderSureDetailInfo.getAddress() != null && mOrderSureDetailInfo.getAddress().getId()!=null && !mOrderSureDetailInfo.getAddress().getId().isEmpty()){
                    intent.putExtra("id",mOrderSureDetailInfo.getAddress().getId());
                }else {
                    intent.putExtra("id","");
                }
                startActivityForResult(intent, REQUEST_SUEECSS);
                break;
            case R.id.add_address_rl:
                intent = new Intent(context, OrderCheckAddressListActivity.class);
                intent.putExtra("address_from","SureCheckGoodsActivity");
                intent.putExtra("id","");
                startActivityForResult(intent, REQUEST_SUEECSS);
                break;
            case R.id.consignee_rl:
                intent = new Intent(context, OrderCheckAddressListActivity.class);
                intent.putExtra("address_from","SureCheckGoodsActivity");
                if (mAddressInfo!=null && mAddressInfo.getId()!=null){
                    intent.putExtra("id",mAddressInfo.getId());
                }else if (mOrderSureDetailInfo.getAddress() != null && mOrderSureDetailInfo.getAddress().getId()!=null && !mOrderSureDetailInfo.getAddress().getId().isEmpty()){
                    intent.putExtra("id",mOrderSureDetailInfo.getAddress().getId());
                }else {
                    intent.putExtra("id","");
                }
                startActivityForResult(intent, REQUEST_SUEECSS);
                break;
            case R.id.get_self_address_rl:
                intent = new Intent(context, OrderCheckCarrierListActivity.class);
                intent.putExtra("address_from","OrderSureActivity");
                // The whole detail object travels in the intent so the carrier screen gets the
                // carrier list. Its pick returns as RESULT_SELF_CARRIER.
                intent.putExtra("carrier_obj",mOrderSureDetailInfo);
                startActivityForResult(intent,REQUEST_SUEECSS);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_CODE_ADDRESS:
                try {
                    // A picked address is accepted only when its province is non-empty. The same
                    // address then fills both the express and the pickup consignee views, because
                    // either mode may use it.
                    mAddressInfo=(AddressInfo)data.getSerializableExtra("address_obj");
                    if (mAddressInfo!=null && mAddressInfo.getProvince()!=null && !mAddressInfo.getProvince().isEmpty()) {
                        if (mExpressCb.isChecked()){
                            mAddressRl.setVisibility(View.VISIBLE);
                        }else {
                            mConsigneeLy.setVisibility(View.VISIBLE);
                        }
                        mAddAddressRl.setVisibility(View.GONE);
                        addressid=mAddressInfo.getId();
                        mExpressNameTv.setText(mAddressInfo.getRealname());
                        mExpressTelTv.setText(mAddressInfo.getMobile());
                        // The full address line joins province, city, area and detail with no
                        // separators between them.
                        mExpressAddressTv.setText(mAddressInfo.getProvince() + mAddressInfo.getCity() + mAddressInfo.getArea() + mAddressInfo.getAddress());

                        mConsigneeNameTv.setText(mAddressInfo.getRealname());
                        mConsigneeTelTv.setText(mAddressInfo.getMobile());
                        // The confirmation is fetched again with the new addressid, so server-side
                        // prices follow the new address.
                        initOrder(ids);
                    }
                }catch (Exception e){

                }
                break;
            case RESULT_CODE_COUPON:
                try {
                    mItemCouponListInfo = (ItemCouponListInfo) data.getSerializableExtra("order_coupon");
                    if (mItemCouponListInfo!=null && mItemCouponListInfo.getId()!=null){
                        //判断类型
                        if (mItemCouponListInfo.getBacktype().equals("0")){
                            mCouponTv.setText(HelpUtil.getNum2(mItemCouponListInfo.getBackmoney()) + "元 减免券");
                        }else if (mItemCouponListInfo.getBacktype().equals("1")){
                            mCouponTv.setText(HelpUtil.getNum2(mItemCouponListInfo.getBackmoney()) + "折 折扣券");
                        }else if (mItemCouponListInfo.getBacktype().equals("2")){
                            mCouponTv.setText(HelpUtil.getNum(mItemCouponListInfo.getBackmoney()) + "元 返现券");
                        }
                        mCouponTv.setVisibility(View.VISIBLE);
                        // For types "0" and "1", calculateOrderMoney rewrites this label using the
                        // parsed double; for example, an amount of 5 shows as "5.0元 减免券". It also
                        // sets couponid.
                        mAllpriceTv.setText(context.getResources().getString(R.string.rmb) + DoubleUtil.convert2dot(calculateOrderMoney()));
                    }else {
                        mCouponTv.setVisibility(View.GONE);
                    }
                }catch (Exception e){

                }
                break;
            // The child made no change, so nothing is recomputed.
            case RESULT_CODE_NOT_UPDATE:
                break;
            case RESULT_CODE_NOTHING:
                try {
                    // Replacing the coupon object, rather than nulling it, still leads
                    // calculateOrderMoney to reset couponid to empty, provided the new object's id
                    // is null or empty.
                    mItemCouponListInfo = new ItemCouponListInfo();//计算总价
                    mAllpriceTv.setText(context.getResources().getString(R.string.rmb) + DoubleUtil.convert2dot(calculateOrderMoney()));
                    mCouponTv.setVisibility(View.GONE);
                }catch (Exception e){

                }
                break;
            case RESULT_SELF_CARRIER:
                try {
                    mCarrierInfo=(CarrierInfo)data.getSerializableExtra("carrier_obj");
                    // getId is dereferenced without a null check. A null id throws, the catch
                    // swallows the exception, and the previous carrier stays in place.
                    if (mCarrierInfo!=null && !mCarrierInfo.getId().isEmpty()){
                        // Only the labels and carrier change here. Unlike the address branch, no
                        // re-fetch follows.
                        carrier = mCarrierInfo.getId();
                        mGetSelfNameTv.setText(mCarrierInfo.getStorename());
                        mGetSelfTelTv.setText(mCarrierInfo.getMobile());
                        mGetSelfAddressTv.setText(mCarrierInfo.getAddress());
                    }
                }catch (Exception e){

                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 显示订单详情数据
     */
    private void initView() {
        // 显示布局
        mAllRl.setVisibility(View.VISIBLE);
        // 判断是否是自提
        if (dispatchtype.isEmpty() || dispatchtype.equals("0")) {
            // 判断是否有地址
            if (mOrderSureDetailInfo.getAddress() != null && !mOrderSureDetailInfo.getAddress().getId().isEmpty()) {
                // This branch runs on the first load and on every express reload. addressid is
                // taken from the response's default address whenever that address has an id.
                addressid = mOrderSureDetailInfo.getAddress().getId();
                // 设置默认地址
                mExpressNameTv.setText(mOrderSureDetailInfo.getAddress().getRealname());
                mExpressTelTv.setText(mOrderSureDetailInfo.getAddress().getMobile());
                mExpressAddressTv.setText(mOrderSureDetailInfo.getAddress().getProvince() + mOrderSureDetailInfo.getAddress().getCity()
                        + mOrderSureDetailInfo.getAddress().getArea() + mOrderSureDetailInfo.getAddress().getAddress());
            }
            // 判断是否有自提地址
            if (mOrderSureDetailInfo.getCarrier_list() != null && mOrderSureDetailInfo.getCarrier_list().size() > 0
                    && !mOrderSureDetailInfo.getCarrier_list().get(0).getId().isEmpty()) {
                // The consignee labels and the first carrier's details are filled only when the
                // carrier list has an entry with a non-empty id.
                if (mOrderSureDetailInfo.getAddress() != null && !mOrderSureDetailInfo.getAddress().getId().isEmpty()) {
                    mConsigneeNameTv.setText(mOrderSureDetailInfo.getAddress().getRealname());
                    mConsigneeTelTv.setText(mOrderSureDetailInfo.getAddress().getMobile());
                }
                mGetSelfNameTv.setText(mOrderSureDetailInfo.getCarrier_list().get(0).getStorename());
                mGetSelfTelTv.setText(mOrderSureDetailInfo.getCarrier_list().get(0).getMobile());
                mGetSelfAddressTv.setText(mOrderSureDetailInfo.getCarrier_list().get(0).getAddress());
                mSelfExpressCb.setVisibility(View.VISIBLE);
            } else {
                // With no usable pickup point, the pickup box is hidden and the express box is
                // locked, so express is the only mode left.
                mExpressCb.setEnabled(false);
                mSelfExpressCb.setVisibility(View.GONE);
            }
            // In this branch, express is forced on and dispatchtype becomes "0", so the first load
            // always lands in express mode.
            mExpressCb.setChecked(true);
            dispatchtype = "0";
            // 判断地址信息，是否显示添加地址或者地址
            if (mOrderSureDetailInfo.getAddress() != null && !mOrderSureDetailInfo.getAddress().getId().isEmpty()) {
                addressid = mOrderSureDetailInfo.getAddress().getId();
                mAddressRl.setVisibility(View.VISIBLE);
            } else {
                mAddAddressRl.setVisibility(View.VISIBLE);
            }
            mMyselfLy.setVisibility(View.GONE);
            // 设置总价
            mAllpriceTv.setText(context.getResources().getString(R.string.rmb) + DoubleUtil.convert2dot(calculateOrderMoney()));
        } else if (!dispatchtype.isEmpty() && !dispatchtype.equals("0")) {
            // 设置总价
            double orderPrice=Double.valueOf(DoubleUtil.convert2dot(calculateOrderMoney()));
            // In pickup mode, the total is rounded by convert2dot, parsed back and formatted
            // again. The address and pickup labels keep the values set earlier by onClick and
            // onActivityResult.
            mAllpriceTv.setText(context.getResources().getString(R.string.rmb) + DoubleUtil.convert2dot(orderPrice));
        }
        // getDispatch and getSaleset must be non-null in every response that reaches initView.
        dispatchid = mOrderSureDetailInfo.getDispatch().getId(); // 配送方式id
        mPriceTotalTv.setText(context.getResources().getString(R.string.rmb) + mOrderSureDetailInfo.getGoodsprice()); // 总计
        mFreightTv.setText(context.getResources().getString(R.string.rmb) + mOrderSureDetailInfo.getDispatchprice()); // 运费
        mGoodsNumTv.setText("共" + mOrderSureDetailInfo.getTotal() + "件菜品"); // 商品数量
        mFreightHintTv.setText("满" + mOrderSureDetailInfo.getSaleset().getEnoughorder() + "元免运费"); // 运费提示
        // couponcount is parsed again here. The coupon row and its count badge are shown only when
        // the count is above zero.
        if (Integer.valueOf(mOrderSureDetailInfo.getCouponcount()) > 0) {
            mNumMyCouponTv.setText(mOrderSureDetailInfo.getCouponcount());
            mNumMyCouponTv.setVisibility(View.VISIBLE);
            mCouponRl.setVisibility(View.VISIBLE);
        } else {
            mNumMyCouponTv.setVisibility(View.GONE);
            mCouponRl.setVisibility(View.GONE);
        }
        //优惠价格
        String discountprice = mOrderSureDetailInfo.getDiscountprice();
        // The discount row is touched only for a non-empty value. A parsed value below zero leaves
        // the row's visibility as it was.
        if (discountprice != null && !"".equals(discountprice)) {
            double d = Double.parseDouble(discountprice);
            //如果优惠价格大于0
            if (d > 0) {
                rl_discount_price.setVisibility(View.VISIBLE);
                discount_line.setVisibility(View.VISIBLE);
                discount_price_tv.setText(discountprice);
                discount_point_tv.setText(getString(R.string.vip_discount_price) + "(" + mOrderSureDetailInfo.getDiscount() + "折)");
            } else if (d == 0) {
                rl_discount_price.setVisibility(View.GONE);
                discount_line.setVisibility(View.GONE);
            }
        }
        mDeductTotalTv.setText("露珠(" + mOrderSureDetailInfo.getDeductcredit() + ")"); // 可使用鲁珠
        // The value of all available points is the credit count times the per-point rate. For
        // example, 200 points at 0.01 gives 2.0 before convert2dot formats it.
        mDeductTv.setText("个露珠抵用" + DoubleUtil.convert2dot((Integer.valueOf(mOrderSureDetailInfo.getDeductcredit()) * mOrderSureDetailInfo.getDeduct_credittomoney())) + "现金"); // 包含多少颗鲁珠
        // With zero available points, the input is disabled and its row hidden, so LuzhuNum stays
        // at its last value.
        if (Integer.valueOf(mOrderSureDetailInfo.getDeductcredit()) == 0) {
            mUsedluzhuEt.setEnabled(false);
            mDeductRl.setVisibility(View.GONE);
        } else {
            mDeductRl.setVisibility(View.VISIBLE);
            mUsedluzhuEt.setEnabled(true);
        }
        mUsedluzhuEt.setHint("" + mOrderSureDetailInfo.getDeductcredit());
        // A new adapter is built on each render with the goods list, the cart id array and the
        // handler.
        mOrderSureGoodsAdapter = new OrderSureGoodsAdapter(context, mOrderSureDetailInfo.getGoods(),
                idsArray, handler);
        mGoodsListview.setAdapter(mOrderSureGoodsAdapter); // 菜品列表
        // 获取goods参数
        goods = "";
        // For example, two goods (12, option 0, total 2) and (15, option 3, total 1) give
        // "12,0,2|15,3,1|". The trailing "|" is then cut off, which requires at least one goods
        // entry: with an empty list, substring(0, -1) throws.
        for (int i = 0; i < mOrderSureDetailInfo.getGoods().size(); i++) {
            goods = goods + mOrderSureDetailInfo.getGoods().get(i).getGoodsid() + "," + mOrderSureDetailInfo.getGoods().get(i).getOptionid() + ","
                    + mOrderSureDetailInfo.getGoods().get(i).getTotal() + "|";
        }
        goods = goods.substring(0, goods.length() - 1);
        deduct = String.valueOf(mOrderSureDetailInfo.getDeductcredit());
        deduct2 = String.valueOf(mOrderSureDetailInfo.getDeductcredit2());
    }

    /**
     * 计算订单总价
     */
    private String calculateOrderMoney() {
        // Returns the payable total as the string form of a double, for example "52.0". Callers
        // format it for display. As side effects, it sets couponid and, for coupon types "0" and
        // "1", the coupon label.
        double mOrderMoney = 0.00;
        // The base is the real price minus the freight. For example, a real price of "58" with
        // freight "8" gives 50.
        mOrderMoney = Double.valueOf(mOrderSureDetailInfo.getRealprice()) - Double.valueOf(mOrderSureDetailInfo.getDispatchprice()); // 整个订单的总价
        //判断优惠券类型
        if (mItemCouponListInfo!=null && mItemCouponListInfo.getId()!=null && !mItemCouponListInfo.getId().isEmpty()){
            double backmoney=Double.parseDouble(HelpUtil.getNum2(mItemCouponListInfo.getBackmoney()));
            if (mItemCouponListInfo.getBacktype().equals("0")){ // 减免卷
                mOrderMoney = mOrderMoney - backmoney;
                mCouponTv.setText(backmoney + "元 减免券");
                couponid=mItemCouponListInfo.getId();
            }else if (mItemCouponListInfo.getBacktype().equals("1")){// 折扣卷
                // A discount coupon stores tenths. For example, 9 on a base of 50 gives 50 × 9 ×
                // 0.1 = 45.
                mOrderMoney = (mOrderMoney * backmoney * 0.1);
                mCouponTv.setText(backmoney + "折 折扣券");
                couponid=mItemCouponListInfo.getId();
            }else if (mItemCouponListInfo.getBacktype().equals("2")){// 返现券
                couponid=mItemCouponListInfo.getId();
            }else {
                couponid="";
            }
        }else {
            couponid="";
        }
        // The points value is the typed count times the response's per-point rate. For example,
        // 100 points × 0.01 = 1.
        double luZhuMoney = (LuzhuNum * mOrderSureDetailInfo.getDeduct_credittomoney());
        // A coupon larger than the base is clamped to 0 here, before points or freight are
        // applied.
        mOrderMoney = mOrderMoney < 0 ? 0 : mOrderMoney;
        String s;
        if (dispatchtype.equals("1")){ // 自提
            // In pickup mode, the result is the base minus the points value, floored at 0. For
            // example, 45 − 1 = 44.
            double returnMoney = (mOrderMoney - luZhuMoney) > 0 ? mOrderMoney - luZhuMoney : 0;
            s = returnMoney + "";
        }else { // 快递
            double dispatchprice = Double.valueOf(mOrderSureDetailInfo.getDispatchprice());
            // In express mode, the freight is added back after the points are subtracted. For
            // example, 45 − 1 + 8 = 52. Any total of zero or below becomes "0.0", so points can
            // also cover the freight.
            s = (mOrderMoney - luZhuMoney + dispatchprice > 0) ? ((mOrderMoney - luZhuMoney + dispatchprice) + "") : 0.0 + "";
        }
        return s;
    }

    /**
     * onTextChanged keeps the new text in num, and afterTextChanged uses that text to update
     * LuzhuNum, the points label and the total.
     */
    TextWatcher luZhuWatcher = new TextWatcher() {
        /** 当前编辑框中的文本 */
        String num = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            num = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field resets the points to 0. The label then shows the value of all
            // available points again, and the total is redrawn without a deduction.
            if (num.isEmpty()) {
                LuzhuNum = 0;
                mDeductTv.setText("个露珠抵用" + DoubleUtil.convert2dot((Integer.valueOf(mOrderSureDetailInfo.getDeductcredit()) * mOrderSureDetailInfo.getDeduct_credittomoney())) + "现金");
                // 设置总价
                mAllpriceTv.setText(context.getResources().getString(R.string.rmb) + DoubleUtil.convert2dot(calculateOrderMoney()));
            } else {
                // LuzhuNum takes the typed value before the limit check; a count past the int range
                // stops at Integer.MAX_VALUE. When the value is too large, clearing the field runs
                // this watcher again with empty text, which sets LuzhuNum back to 0.
                LuzhuNum = (int) Double.parseDouble(num);
                // The cap is the available credit from the response. For example, with "50"
                // available, typing "60" shows the toast and clears the field.
                if (LuzhuNum > Integer.valueOf(mOrderSureDetailInfo.getDeductcredit())) {
                    LogUtil.showToast("亲,没有那么多露珠哦!请重新输入");
                    mUsedluzhuEt.setText("");
                } else {
                    // 设置总价
                    mAllpriceTv.setText(context.getResources().getString(R.string.rmb) + DoubleUtil.convert2dot(calculateOrderMoney()));
                    // For example, 30 points at a rate of 0.01 show as worth 0.3 before
                    // formatting.
                    mDeductTv.setText("个露珠抵用" + DoubleUtil.convert2dot((LuzhuNum * mOrderSureDetailInfo.getDeduct_credittomoney())) + "现金");
                }
            }
        }
    };

    /**
     * 确认订单
     */
    private void initOrder(String ids) {
        try {
            // Without a network connection, only a toast is shown, and the screen keeps its
            // previous data.
            if (HttpUtil.haveInternet(context)) { // 查询网络是否连接
                RequestParams requestParams = new RequestParams();
                requestParams.put("cartids", ids); // 购物车ID
                requestParams.put("dispatchtype", dispatchtype); // 如果是自提，则dispatchtype=1，否则为0
                requestParams.put("addressid", addressid); // 收货地址id
                // The delivery-method id is sent only while no pickup point is set.
                requestParams.put("dispatchid", carrier.isEmpty() ? dispatchid : ""); // 配送方式id
                // The headers are added to the shared client in QushanApplication, so they also
                // travel with its later requests. getUserId and getToken must be non-null.
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                // The wait dialog is hidden on every outcome: success, a parse error in onSuccess,
                // and onFailure.
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.get(context, "https://api.example/Order/confirm", requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // A body containing a "status" key is treated as an error and its
                            // "message" is toasted. Otherwise the whole body is parsed as the
                            // order detail.
                            if (obj.has("status")) {
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                mOrderSureDetailInfo = GsonUtil.stringToClass(OrderSureDetailInfo.class, content);
                                // Posting to the handler defers the rendering to handleMessage,
                                // which calls initView.
                                handler.obtainMessage(REQUEST_SUEECSS).sendToTarget();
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
            // Any exception while building or sending the request is shown as a toast of its
            // string form.
            LogUtil.showTost(error.toString());
        }
    }

    /**
     * 创建订单
     */
    private void creatOrder() {
        try {
            if (HttpUtil.haveInternet(context)) { // 查询网络是否连接
                RequestParams requestParams = new RequestParams();
                // All parameters come from the fields as they stand after the latest render and
                // the latest user choices. Nothing is recalculated here.
                requestParams.put("addressid", addressid); // 收货地址id
                requestParams.put("dispatchtype", dispatchtype); // 如果是自提，则dispatchtype=1，否则为0
                requestParams.put("dispatchid", carrier.isEmpty() ? dispatchid : ""); // 配送方式id
                requestParams.put("couponid", couponid); // 优惠券id
                requestParams.put("fromcart", fromcart); // 如果fromcart＝1，为从购物车提交的订单。
                requestParams.put("cartids", ids); // 购物车列表
                requestParams.put("goods", goods); // 直接提交的商品id，optionid，total。
                // The deduct flag comes from LuzhuNum, not from the deduct field: "1" when any
                // points are typed, otherwise "0".
                requestParams.put("deduct", LuzhuNum > 0 ? "1" : "0");// 是否使用鲁珠
                requestParams.put("deduct_credit", String.valueOf(LuzhuNum)); // 使用多少鲁珠
                requestParams.put("deduct2", deduct2);
                // carrierid is empty in express mode, and in that case dispatchid carries the
                // delivery method instead.
                requestParams.put("carrierid", carrier); // 自提点id
                requestParams.put("remark", remark); // 订单备注
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.post(context, "https://api.example/Order/create", requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // As with the confirm call, a "status" key marks an error body, and
                            // its message is toasted.
                            if (obj.has("status")) {
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                // The new order id goes to PayMethodActivity as "order_id".
                                // finish() removes this screen, so going back does not return to
                                // the confirmed order.
                                orderid = obj.getString("orderid");
                                Intent intent = new Intent(OrderSureActivity.this, PayMethodActivity.class);
                                intent.putExtra("order_id", orderid);
                                startActivity(intent);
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
            } else {
                // Without a network connection, no order is created, and the user can confirm
                // again later.
                LogUtil.showTost(R.string.http_no_net);
            }
        } catch (Exception error) {
            LogUtil.showTost(error.toString());
        }
    }

}
