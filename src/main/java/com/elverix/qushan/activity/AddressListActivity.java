/*
 * Shows the signed-in member's saved addresses in a swipe-to-delete list and keeps that list in
 * step with the server. Each resume reloads the whole list with a GET, turns the JSON array into
 * mAddressInfoList, and posts a message to handler, which builds a fresh SlideDeleteAdapter. The
 * adapter is given the same handler. Delete and set-default messages reaching it carry the row
 * index in arg1, and deleteAddress and setDefault use that index to pick the address id for their
 * server call. Every request first sets the User-ID and Authorization headers on the shared client
 * and shows a wait dialog, which each callback path hides again.
 */
package com.elverix.qushan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.SlideDeleteAdapter;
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

public class AddressListActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackTv;
    private ListView mSlideListView;
    private LinearLayout mEmptyLy;
    /**
     * Hint area that is shown only while the list holds at least one address.
     */
    private RelativeLayout mHintRl;
    /**
     * Made visible after the first successful list load.
     */
    private LinearLayout mAllLy;

    private SlideDeleteAdapter mSlideDeleteAdapter;

    private Button add_address_bt;

    /**
     * Replaced as a whole by each load. The arg1 positions in handler messages index into it, so
     * they match only the list the current adapter was built from.
     */
    private List<AddressInfo> mAddressInfoList = new ArrayList<>();
    /**
     * Message codes for handler. The values are distinct, so the switch in handleMessage can tell
     * the cases apart.
     */
    public static final int DELETE_ACTION = 0;

    public static final int INIT_REQUEST_SUCCESS = 1;
    public static final int SETTING_DEFAULT = 2;
    public static final int SETTING_DEFAULT_SUCCESS = 3;
    public static final int RETURN_ORDER_SURE = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);

        mBackTv= (ImageView) findViewById(R.id.back_iv);
        mSlideListView= (ListView) findViewById(R.id.listView);
        add_address_bt= (Button) findViewById(R.id.add_address_bt);
        mEmptyLy= (LinearLayout) findViewById(R.id.empty_ly);
        mHintRl= (RelativeLayout) findViewById(R.id.hint_rl);
        mAllLy= (LinearLayout) findViewById(R.id.all_ly);

        // Once an adapter is set, the ListView shows mEmptyLy in place of rows whenever the
        // adapter has no items.
        mSlideListView.setEmptyView(mEmptyLy);

        mBackTv.setOnClickListener(this);
        add_address_bt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_iv:
                this.finish();
                break;
            case R.id.add_address_bt:
                Intent intent = new Intent(this, AddressAddActivity.class);
                // Passes an empty "id" extra. No stored address id is set on this path.
                intent.putExtra("id", "");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is loaded here rather than in onCreate. The first show and every return from
        // another screen, such as the add screen, therefore fetch fresh data.
        initAddress();
    }

    /**
     * 将dp转为px
     * @param dp
     * @return
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    Handler handler = new  Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 is read for every case. INIT_REQUEST_SUCCESS is sent without one, so the value
            // is not used there.
            int postion = msg.arg1;
            switch (msg.what) {
                case DELETE_ACTION://点击侧滑菜单的删除按钮
                    deleteAddress(postion);
                    break;
                case INIT_REQUEST_SUCCESS:
                    mAllLy.setVisibility(View.VISIBLE);
                    // Hides the hint when the load returned no addresses. The empty view then
                    // takes over.
                    if(mAddressInfoList==null||mAddressInfoList.size()==0) {
                        mHintRl.setVisibility(View.GONE);
                    } else {
                        mHintRl.setVisibility(View.VISIBLE);
                    }
                    // A new adapter is built on each load because mAddressInfoList now points to a
                    // new list object. Passing handler lets the rows send delete and default
                    // requests back here.
                    mSlideDeleteAdapter = new SlideDeleteAdapter(context,mAddressInfoList,handler);
                    mSlideListView.setAdapter(mSlideDeleteAdapter);
                    break;
                case SETTING_DEFAULT:
                    // Only an address whose flag is not already "1" triggers a request, so
                    // choosing the current default does nothing.
                    if(!mAddressInfoList.get(postion).getIsdefault().equals("1")) {
                        setDefault(postion);
                    }
                    break;
                case SETTING_DEFAULT_SUCCESS:
                    // Clears every flag and then sets the chosen one, so exactly one row ends up
                    // as "1". For example, with three rows and row 0 as default, choosing row 2
                    // leaves the flags as "0", "0", "1".
                    for(int i=0;i<mAddressInfoList.size();i++){
                        mAddressInfoList.get(i).setIsdefault("0");
                    }
                    mAddressInfoList.get(postion).setIsdefault("1");
                    // Setting the same adapter again makes the ListView rebuild every row from the
                    // updated flags.
                    mSlideListView.setAdapter(mSlideDeleteAdapter);
                    break;
            }
        }
    };

    /**
     * 初始化数据
     */
    private void initAddress() {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                // The headers are set on the shared static client, so they also go with any later
                // request made through it.
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.get(context, "https://api.shop.example/Shop/address", requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            // A body containing the text "status" anywhere is read as an error
                            // object with a message. Any other body is parsed as a JSON array of
                            // addresses.
                            if (content.contains("status")) {
                                JSONObject obj = new JSONObject(content);
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                JSONArray objArray = new JSONArray(content);
                                mAddressInfoList = GsonUtil.ArrayToList(AddressInfo.class, objArray);
                                // Adapter setup is handed to handler, which runs on the thread
                                // that created the activity.
                                handler.obtainMessage(INIT_REQUEST_SUCCESS).sendToTarget();
                            }
                        } catch (Exception e) {
                            // A body that fails to parse only hides the dialog. The list shown
                            // before stays as it was.
                            DialogUtil.hideHubWaitDialog();
                        }
                    }

                    // A network failure hides the dialog and shows nothing to the user.
                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        DialogUtil.hideHubWaitDialog();
                    }
                });
            } else {
                // Without a connection no request is sent, and the previous list stays on screen.
                LogUtil.showTost(R.string.http_no_net);
            }
        } catch (Exception e) {
            // Exceptions thrown while building the request, for example while reading member info,
            // are shown as toast text.
            LogUtil.showTost(e.toString());
        }
    }

    /**
     * Asks the server to make the address at this list index the default. The index comes from a
     * SETTING_DEFAULT message.
     */
    private void setDefault(final int position) {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("id", mAddressInfoList.get(position).getId());
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.post(context,"https://api.shop.example/Shop/address_set_default", requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // Status 200 means success. The position goes back as arg1 so the
                            // handler can update the flags locally without reloading the list.
                            if (obj.getInt("status") == 200) {
                                //更新适配器
                                handler.obtainMessage(SETTING_DEFAULT_SUCCESS,position,0).sendToTarget();
                            } else {
                                LogUtil.showToast(obj.getString("message"));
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
        } catch (Exception e) {
            LogUtil.showTost(e.toString());
        }
    }

    /**
     * Deletes the address at this list index on the server, then removes it locally. The index
     * comes from a DELETE_ACTION message.
     */
    private void deleteAddress(final int position) {
        try {
            if (HttpUtil.haveInternet(context)) {
                //将参数直接添加到url中
                String url="https://api.shop.example/Shop/address"+"/id"+"/"+mAddressInfoList.get(position).getId();
                RequestParams requestParams = new RequestParams();
                requestParams.put("id", mAddressInfoList.get(position).getId());
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.delete(context,url,new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();

                            JSONObject obj=new JSONObject(content);
                            // A body without "status" is a success that also returns "defaultid",
                            // the id of the new default address. This happens when the deleted
                            // address was the default.
                            if(!obj.has("status")){
                                //删除默认地址，返回的是新的默认地址id
                                String id=obj.getString("defaultid");
                                for(int i=0;i<mAddressInfoList.size();i++){
                                    // The first row whose id matches is marked default. If no row
                                    // matches, no flag changes.
                                    if(id.equals(mAddressInfoList.get(i).getId())){
                                        mAddressInfoList.get(i).setIsdefault("1");
                                        break;
                                    }
                                }
                                // Removes the row at the index the delete message carried. The
                                // existing adapter was built over this same list object, so
                                // notifying it is enough to redraw.
                                mAddressInfoList.remove(position);
                                mSlideDeleteAdapter.notifyDataSetChanged();
                                if(mAddressInfoList==null||mAddressInfoList.size()==0) {
                                    mHintRl.setVisibility(View.GONE);
                                } else {
                                    mHintRl.setVisibility(View.VISIBLE);
                                }
                            }else if(obj.getInt("status")!=200){
                                LogUtil.showToast(obj.getString("message"));
                            }else{
                                // Status 200 with no "defaultid" removes the row and leaves every
                                // default flag as it was.
                                mAddressInfoList.remove(position);
                                mSlideDeleteAdapter.notifyDataSetChanged();
                                if(mAddressInfoList==null||mAddressInfoList.size()==0) {
                                    mHintRl.setVisibility(View.GONE);
                                } else {
                                    mHintRl.setVisibility(View.VISIBLE);
                                }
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
            }else {
                LogUtil.showTost(R.string.http_no_net);
            }
        }catch (Exception e){
            LogUtil.showTost(e.toString());
        }
    }
}
