/*
 * Lists the self-pickup points handed in by the calling screen and returns the tapped one. It
 * reuses the address-list layout, hides the add button and sets its own title. Depending on
 * "address_from", the list comes from a CheckSureInfo or an OrderSureDetailInfo passed as the
 * "carrier_obj" extra. The adapter gets the handler, and a tap arrives as RETURN_ORDER_SURE with
 * the row position in arg1. Nothing is loaded from the network; back returns an empty AddressInfo
 * with result code 0.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.OrderSelectCaarierAdapter;
import com.elverix.qushan.info.address.AddressInfo;
import com.elverix.qushan.info.checkGoodFragment.CheckSureInfo;
import com.elverix.qushan.info.orderSure.OrderSureDetailInfo;


public class OrderCheckCarrierListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message.what for a chosen row; arg1 is the position in the caller's carrier list.
     */
    public static final int RETURN_ORDER_SURE = 0;

    private ImageView mBackTv;
    private TextView mTitleTv;
    private ListView mSlideListView;
    private RelativeLayout mEmptyRl, mHintRl;
    private LinearLayout mAllLy;
    private Button mAddAddressBt;
    /**
     * Only one of these two is set, chosen by the "address_from" value.
     */
    private CheckSureInfo mCheckSureInfo;
    private OrderSureDetailInfo mOrderSureDetailInfo;
    private OrderSelectCaarierAdapter mOrderSelectCaarierAdapter;

    private String from = "";

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int arg1 = msg.arg1;
            switch (msg.what) {
                case RETURN_ORDER_SURE:

                    // The result code comes from the calling activity's RESULT_SELF_CARRIER; for
                    // any other caller no result is set, but the screen still closes.
                    if (from.equals("SureCheckGoodsActivity")) {
                        Intent intent = new Intent();
                        intent.putExtra("carrier_obj", mCheckSureInfo.getCarrier_list().get(arg1));
                        setResult(SureCheckGoodsActivity.RESULT_SELF_CARRIER, intent);
                    } else if (from.equals("OrderSureActivity")) {
                        Intent intent = new Intent();
                        intent.putExtra("carrier_obj", mOrderSureDetailInfo.getCarrier_list().get(arg1));
                        setResult(OrderSureActivity.RESULT_SELF_CARRIER, intent);
                    }

                    finish();

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_address_list);

        mBackTv = (ImageView) findViewById(R.id.back_iv);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mSlideListView = (ListView) findViewById(R.id.listView);
        mAddAddressBt = (Button) findViewById(R.id.add_address_bt);
        mEmptyRl = (RelativeLayout) findViewById(R.id.empty_rl);
        mHintRl = (RelativeLayout) findViewById(R.id.hint_rl);
        mAllLy = (LinearLayout) findViewById(R.id.all_ly);
        mSlideListView.setEmptyView(mEmptyRl);

        // No add action here, so only the back icon gets a click listener.
        mAddAddressBt.setVisibility(View.GONE);

        mBackTv.setOnClickListener(this);
        mTitleTv.setText("自提地址");

        // An unknown caller leaves the ListView without an adapter, so the empty view shows.
        from = getIntent().getExtras().getString("address_from");
        if (from.equals("SureCheckGoodsActivity")) {
            mCheckSureInfo = (CheckSureInfo) getIntent().getExtras().getSerializable("carrier_obj");
            mOrderSelectCaarierAdapter = new OrderSelectCaarierAdapter(context, mCheckSureInfo.getCarrier_list(), handler);
            mSlideListView.setAdapter(mOrderSelectCaarierAdapter);
        } else if (from.equals("OrderSureActivity")) {
            mOrderSureDetailInfo = (OrderSureDetailInfo) getIntent().getExtras().getSerializable("carrier_obj");
            mOrderSelectCaarierAdapter = new OrderSelectCaarierAdapter(context, mOrderSureDetailInfo.getCarrier_list(), handler);
            mSlideListView.setAdapter(mOrderSelectCaarierAdapter);
        }

        // Shown at once because the list comes from the Intent, not from a request.
        mAllLy.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                // Unlike the selection path, this uses the "address_obj" key and result code 0.
                Intent addressIntent = new Intent();
                addressIntent.putExtra("address_obj", new AddressInfo());
                setResult(0, addressIntent);
                finish();
                break;
        }
    }

    /**
     * Nothing reloads here; the list is built once in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {

            Intent intent = new Intent();
            intent.putExtra("address_obj", new AddressInfo());
            setResult(0, intent);
            finish();

            return true;
        }
        return false;
    }
}
