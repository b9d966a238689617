/*
 * Shows the signed-in member's saved addresses so one can be picked for an order, made the default
 * or deleted. initAddress runs on every onResume, so the list reloads each time this screen comes
 * back to the front. The server's JSON array becomes mAddressInfoList, and the handler then builds
 * the adapter on the main thread. The adapter gets the same handler, and messages carrying a row
 * position in arg1 lead to a delete request, a set-default request or handing the chosen address
 * back to the caller. Both back paths return an empty AddressInfo with result code 0.
 */
package com.elverix.qushan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.OrderSelectAddressAdapter;
import com.elverix.qushan.info.address.AddressInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderCheckAddressListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values for Message.what. For DELETE_ACTION, SETTING_DEFAULT, SETTING_DEFAULT_SUCCESS and
     * RETURN_ORDER_SURE, arg1 is a row position in mAddressInfoList; initAddress sends
     * INIT_REQUEST_SUCCESS with no position.
     */
    public static final int DELETE_ACTION = 0;
    public static final int INIT_REQUEST_SUCCESS = 1;
    public static final int SETTING_DEFAULT = 2;
    public static final int SETTING_DEFAULT_SUCCESS = 3;
    public static final int RETURN_ORDER_SURE = 4;

    private ImageView mBackTv;
    private ListView mSlideListView;
    private RelativeLayout mEmptyRl, mHintRl;
    private LinearLayout mAllLy;
    private Button add_address_bt;
    /**
     * Each successful load replaces this with a new list, so positions in messages only match the
     * list the current adapter was built from.
     */
    private List<AddressInfo> mAddressInfoList = new ArrayList<>();
    private OrderSelectAddressAdapter mSlideDeleteAdapter;

    /**
     * Caller tag from the "address_from" extra; only two values let a tapped row be returned.
     */
    private String from = "";
    /**
     * Id of the address to show as checked, from the "id" extra.
     */
    private String id = "";

    /**
     * Created as an activity field, so it runs on the main thread, where every view change and
     * list change in this class takes place.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int arg1 = msg.arg1;
            switch (msg.what) {
                case DELETE_ACTION:
                    deleteAddress(arg1);
                    break;
                case INIT_REQUEST_SUCCESS:
                    // The content container is shown only once a load has finished; when the list
                    // is empty the ListView's empty view, mEmptyRl, takes the place of the rows.
                    mAllLy.setVisibility(View.VISIBLE);
                    if (mAddressInfoList == null || mAddressInfoList.size() == 0) {
                        mHintRl.setVisibility(View.GONE);
                    } else {
                        mHintRl.setVisibility(View.VISIBLE);
                        // Marks each row whose id equals the passed id, e.g. id "12" with rows "5"
                        // and "12" checks the second; the loop does not break, so duplicate ids
                        // are all checked.
                        if (!id.isEmpty()) {
                            for (int i = 0; i < mAddressInfoList.size(); i++) {
                                if (mAddressInfoList.get(i).getId().equals(id)) {
                                    mAddressInfoList.get(i).setIsCheck(true);
                                }
                            }
                        }
                    }
                    // A new adapter is needed because initAddress put a new list object in
                    // mAddressInfoList.
                    mSlideDeleteAdapter = new OrderSelectAddressAdapter(context, mAddressInfoList, handler);
                    mSlideListView.setAdapter(mSlideDeleteAdapter);
                    break;
                case SETTING_DEFAULT:
                    // A row already flagged "1" is the default, so no request is sent.
                    if (!mAddressInfoList.get(arg1).getIsdefault().equals("1")) {
                        setDefault(arg1);
                    }
                    break;
                case SETTING_DEFAULT_SUCCESS:
                    // Clears every flag before setting the one at arg1, so exactly one row ends as
                    // "1".
                    for (int i = 0; i < mAddressInfoList.size(); i++) {
                        mAddressInfoList.get(i).setIsdefault("0");
                    }
                    mAddressInfoList.get(arg1).setIsdefault("1");
                    // Setting the same adapter again makes the ListView redraw every row with the
                    // new flags.
                    mSlideListView.setAdapter(mSlideDeleteAdapter);
                    break;
                case RETURN_ORDER_SURE:
                    // For any other caller the tap does nothing and the screen stays open.
                    if (from.equals("orderSureActivity") || from.equals("SureCheckGoodsActivity")) {
                        Intent intent = new Intent();
                        intent.putExtra("address_obj", mAddressInfoList.get(arg1));
                        setResult(0, intent);
                        finish();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_address_list);

        mBackTv = (ImageView) findViewById(R.id.back_iv);
        mSlideListView = (ListView) findViewById(R.id.listView);
        add_address_bt = (Button) findViewById(R.id.add_address_bt);
        mEmptyRl = (RelativeLayout) findViewById(R.id.empty_rl);
        mHintRl = (RelativeLayout) findViewById(R.id.hint_rl);
        mAllLy = (LinearLayout) findViewById(R.id.all_ly);
        mSlideListView.setEmptyView(mEmptyRl);

        mBackTv.setOnClickListener(this);
        add_address_bt.setOnClickListener(this);

        // Assumes the starting Intent carries extras; getExtras() returns null otherwise.
        from = getIntent().getExtras().getString("address_from");
        id = getIntent().getExtras().getString("id");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_address_bt:
                // After the add screen closes, onResume reloads the list, so a new address shows
                // up without any other code here.
                Intent intent = new Intent(this, AddressAddActivity.class);
                intent.putExtra("id", "");
                startActivity(intent);
                break;
            case R.id.back_iv:
                // Same result as the hardware back key in onKeyDown, so the caller gets an
                // "address_obj" extra on every exit path handled here.
                Intent addressIntent = new Intent();
                addressIntent.putExtra("address_obj", new AddressInfo());
                setResult(0, addressIntent);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initAddress();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys return false, so the system handles them as usual.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {

            Intent intent = new Intent();
            intent.putExtra("address_obj", new AddressInfo());
            setResult(0, intent);
            finish();
            return true;

        }
        return false;
    }

    /**
     * Converts dp to pixels by screen density, e.g. 10 dp at density 2.0 gives 20 px; the int cast
     * truncates fractions.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                        .getDisplayMetrics());
    }

    /**
     * Loads the address list with a GET. A reply whose text contains "status" is read as an error
     * object and its message shown; any other reply is read as a JSON array of addresses. Parse
     * errors only close the wait dialog.
     */
    private void initAddress() {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams params = new RequestParams();

                // Headers are added to the shared client object, so they stay on it for its later
                // requests as well.
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());

                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.get(context, "https://api.shop.example/Shop/address", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(final String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            // The check is on the raw text, so the word "status" anywhere in the
                            // reply, even inside address data, takes the error branch.
                            if (content.contains("status")) {
                                JSONObject obj = new JSONObject(content);
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                JSONArray objArray = new JSONArray(content);
                                mAddressInfoList = GsonUtil.ArrayToList(AddressInfo.class, objArray);
                                // The list is updated here, but views change only in the handler
                                // on the main thread.
                                handler.obtainMessage(INIT_REQUEST_SUCCESS).sendToTarget();
                            }
                        } catch (Exception e) {
                            DialogUtil.hideHubWaitDialog();
                        }
                    }

                    @Override
                    public void onFailure(final Throwable error) {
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
     * Posts the row's id; on status 200 it sends SETTING_DEFAULT_SUCCESS with the same position,
     * so flags are updated locally without a reload. Other statuses show the server message.
     */
    private void setDefault(final int position) {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams params = new RequestParams();
                params.put("id", mAddressInfoList.get(position).getId());

                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());

                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.post(context, "https://api.shop.example/Shop/address_set_default", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(final String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            if (obj.getInt("status") == 200) {
                                handler.obtainMessage(SETTING_DEFAULT_SUCCESS, position, 0).sendToTarget();
                            } else {
                                LogUtil.showToast(obj.getString("message"));
                            }
                        } catch (Exception e) {
                            DialogUtil.hideHubWaitDialog();
                        }
                    }

                    @Override
                    public void onFailure(final Throwable error) {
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
     * Deletes by putting the id in the URL path. The position is captured when the request is sent
     * and is used again when the reply arrives.
     */
    private void deleteAddress(final int position) {
        try {
            if (HttpUtil.haveInternet(context)) {
                String url = "https://api.shop.example/Shop/address/id/" + mAddressInfoList.get(position).getId();
                RequestParams params = new RequestParams();
                params.put("id", mAddressInfoList.get(position).getId());

                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());

                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.delete(context, url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(final String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);

                            // A reply without "status" counts as success and names in "defaultid"
                            // the address now treated as default. E.g. deleting the default at
                            // position 0 with defaultid "7" flags row "7" with "1", then removes
                            // row 0.
                            if (!obj.has("status")) {
                                String id = obj.getString("defaultid");
                                for (int i = 0; i < mAddressInfoList.size(); i++) {
                                    if (id.equals(mAddressInfoList.get(i).getId())) {
                                        mAddressInfoList.get(i).setIsdefault("1");
                                        break;
                                    }
                                }
                                // The default is marked before removal, so the search still sees
                                // every row.
                                mAddressInfoList.remove(position);

                                // Tells the adapter the rows changed; the hint row is then shown
                                // or hidden to match the new size.
                                mSlideDeleteAdapter.notifyDataSetChanged();
                                if (mAddressInfoList == null || mAddressInfoList.size() == 0) {
                                    mHintRl.setVisibility(View.GONE);
                                } else {
                                    mHintRl.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // With "status", only 200 removes the row; any other value leaves
                                // the list as it is and shows the message.
                                if (obj.getInt("status") == 200) {
                                    mAddressInfoList.remove(position);

                                    mSlideDeleteAdapter.notifyDataSetChanged();
                                    if (mAddressInfoList == null || mAddressInfoList.size() == 0) {
                                        mHintRl.setVisibility(View.GONE);
                                    } else {
                                        mHintRl.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    LogUtil.showToast(obj.getString("message"));
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure only closes the dialog; the list stays as it is.
                            DialogUtil.hideHubWaitDialog();
                        }
                    }

                    @Override
                    public void onFailure(final Throwable error) {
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
