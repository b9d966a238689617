/*
 * Lets the user pick one coupon for an order from a server-provided list and hands the choice back
 * to the calling screen as an activity result. initView reads the preselected coupon id and the
 * order amount from the intent extras, then getCouponList queries the server with that amount. A
 * response without a "message" key is parsed into mOrderSureCouponInfo, and INIT_REQUEST_SUCCESS
 * is posted to handler, which marks the matching coupon and builds the adapter. Later CHECK_ITEM
 * messages move the single checked flag and position, and the buttons or back key finish with one
 * of three OrderSureActivity result codes.
 */
package com.elverix.qushan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.OrderCouponListAdapter;
import com.elverix.qushan.info.myCoupon.ItemCouponListInfo;
import com.elverix.qushan.info.orderSure.OrderSureCouponInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;


import org.json.JSONObject;

/**
 * 优惠券列表
 */
public class OrderCouponListActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackIv;
    private ListView mCouponListview;
    private Button mNotUseBt;
    private Button mSureUseBt;
    /**
     * Index in getCoupons() of the selected coupon; -1 means none is selected, and then the
     * confirm button only shows a toast instead of returning a result.
     */
    private int position = -1;

    /**
     * Message code handled by handler; the sender puts the index of the row to select in arg1.
     */
    public static final int CHECK_ITEM = 1;

    private static final int INIT_REQUEST_SUCCESS=0;

    private OrderSureCouponInfo mOrderSureCouponInfo;
    private OrderCouponListAdapter mCouponAdapter;
    private String money="0";
    /**
     * Id of the coupon already applied to the order; when it is empty the handler leaves every
     * checked flag as parsed and position stays -1.
     */
    private String id="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_coupon_list);
        initView();
    }

    private void initView() {
        mBackIv = (ImageView)this.findViewById(R.id.back_iv);
        mCouponListview = (ListView)this.findViewById(R.id.coupon_listview);
        mNotUseBt = (Button)this.findViewById(R.id.not_use_bt);
        mSureUseBt = (Button)this.findViewById(R.id.sure_use_bt);
        mBackIv.setOnClickListener(this);
        mNotUseBt.setOnClickListener(this);
        mSureUseBt.setOnClickListener(this);
        // Both extras are read before the request starts, because getCouponList sends money and
        // the handler later compares coupon ids against id.
        id=getIntent().getExtras().getString("coupon_id");
        money=getIntent().getExtras().getString("order_goods_money");
        getCouponList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_iv:
                Intent notUpdateIntent=new Intent();
                // Same result code and empty intent as the hardware back key in onKeyDown, so both
                // ways out report the same thing to OrderSureActivity.
                setResult(OrderSureActivity.RESULT_CODE_NOT_UPDATE,notUpdateIntent);
                finish();
                break;
            case R.id.not_use_bt://不使用优惠券
                Intent noCouponIntent=new Intent();
                // A separate result code from the back exits, so the caller can tell "use no
                // coupon" apart from leaving without a choice.
                setResult(OrderSureActivity.RESULT_CODE_NOTHING,noCouponIntent);
                finish();
                break;
            case R.id.sure_use_bt://确定使用优惠券
                if(position==-1){
                    LogUtil.showToast("请先选择优惠券");
                }else {
                    Intent intent = new Intent();
                    // position was set from the list that the handler put in the adapter, so it
                    // indexes a coupon that is still in getCoupons().
                    intent.putExtra("order_coupon", mOrderSureCouponInfo.getCoupons().get(position));
                    setResult(OrderSureActivity.RESULT_CODE_COUPON, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent notUpdateIntent=new Intent();
            setResult(OrderSureActivity.RESULT_CODE_NOT_UPDATE,notUpdateIntent);
            finish();
            return true;
        }
        // Keys other than back return false without calling the superclass.
        return false;
    }

    //获取优惠券列表
    private void getCouponList() {
        try {
            // http请求前先判断网络
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("money", money);
                // The stored user id and token are set as headers on the application-wide client
                // before the GET is issued.
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                // The wait dialog is hidden on each callback path: success, a parse exception and
                // failure.
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.get(context, "https://api.shop.example/Member/coupon_query", requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // A "message" key is treated as an error reply: its text is toasted
                            // and the list is never built.
                            if (obj.has("message")) {
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                mOrderSureCouponInfo = GsonUtil.stringToClass(OrderSureCouponInfo.class, content);
                                // Only the parsed object is stored here; the list is built once
                                // handler receives this message.
                                handler.obtainMessage(INIT_REQUEST_SUCCESS).sendToTarget();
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

    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case INIT_REQUEST_SUCCESS:

                    // Each coupon's flag is set by comparing its id with id; for ids "3","7" and
                    // id "7", position becomes 1 and only the second is checked, and if ids repeat
                    // the last match sets position.
                    if(!id.isEmpty()){
                        for(int i=0;i<mOrderSureCouponInfo.getCoupons().size();i++){
                            if(mOrderSureCouponInfo.getCoupons().get(i).getId().equals(id)) {
                                position = i;
                                mOrderSureCouponInfo.getCoupons().get(i).setIsCheck(true);
                            }else {
                                mOrderSureCouponInfo.getCoupons().get(i).setIsCheck(false);
                            }
                        }
                    }
                    // The adapter is given handler, which is how CHECK_ITEM messages can reach
                    // this activity.
                    mCouponAdapter=new OrderCouponListAdapter(context,mOrderSureCouponInfo.getCoupons(),handler);
                    mCouponListview.setAdapter(mCouponAdapter);
                    break;
                case CHECK_ITEM:
                        // All flags are cleared before row i is set, so exactly one coupon is
                        // checked; e.g. arg1 = 2 leaves only index 2 checked and position 2.
                        int i=msg.arg1;
                        position=i;
                        for(int j=0;j<mOrderSureCouponInfo.getCoupons().size();j++){
                            mOrderSureCouponInfo.getCoupons().get(j).setIsCheck(false);
                        }
                        mOrderSureCouponInfo.getCoupons().get(i).setIsCheck(true);
                        mCouponAdapter.notifyDataSetChanged();

                    break;
            }
        }
    };
}
