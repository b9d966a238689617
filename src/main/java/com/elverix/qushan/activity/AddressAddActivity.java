/*
 * Screen for adding a new delivery address or editing an existing one. Each onResume downloads the
 * area tree, and the handler flattens it in setList into three parallel lists that feed the
 * province, city and town picker. In edit mode it also downloads the address detail, and setValue
 * fills the form from it. The radio groups, checkbox and picker write their choices into string
 * fields as they change, and the submit button checks the text fields before postAddress sends
 * every field in one request. Both downloads reach the UI through handler messages.
 */
package com.elverix.qushan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.info.address.AddressCityInfo;
import com.elverix.qushan.info.address.EditAddressInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HelpUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.view.MyEditText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加地址 编辑
 *
 */
public class AddressAddActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mAllRl;
    private ImageView mBackIv;
    private MyEditText mNameEt;
    private MyEditText mMobileEt;
    private MyEditText mDetailEt;
    private Button mAddAddressBt;
    private TextView mCityTv;
    private RadioGroup mSexRadiogroup;
    private RadioGroup mTypeRadiogroup;
    private CheckBox mSettingDefaultCB;
    private RadioButton mWomanRb;
    private RadioButton mManRb;
    private RadioButton mHomeRb;
    private RadioButton mCompanyRb;
    private RadioButton mOtherRb;

    private OptionsPickerView pvOptions;

    /**
     * Replaced as a whole by each area response, then read only by setList.
     */
    private ArrayList<AddressCityInfo> mAddressCityInfoList = new ArrayList<>();
    /**
     * The three lists run in parallel: provinceList[i] names a province, cityList[i][c] one of its
     * cities, and townList[i][c][t] a town of that city.
     */
    private ArrayList<String> provinceList = new ArrayList<>();
    private ArrayList<ArrayList<String>> cityList = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> townList = new ArrayList<>();
    /**
     * Current area choice, set by the picker or by setValue; an empty province means no area has
     * been chosen yet.
     */
    private String province = "";
    private String city = "";
    private String town = "";
    private String realname = "";
    private String mobile = "";
    /**
     * Gender code sent to the server: "1" for man, the default, and "2" for woman.
     */
    private String gender = "1";
    private String address = "";
    /**
     * Address type code: "0" home, "1" company, "2" other, which is also the default.
     */
    private String type = "2";
    /**
     * Starts as "1" and changes only when the checkbox fires its listener, so it is sent as "1"
     * until the box changes state.
     */
    private String isdefault = "1";
    /**
     * Empty in add mode; in edit mode it is the address id sent to both the detail and the save
     * request.
     */
    private String id = "";
    private EditAddressInfo mEditAddressInfo;//编辑地址

    /**
     * Message codes for handler: the area list has arrived, or the address detail has arrived.
     */
    public static final int ADDRESS_REQUEST_SUCCESS = 0;
    public static final int INTI_EDIT_ADDRESS_SUCCESS = 1;


    /**
     * Routes each message code to the method that builds the picker lists or fills the form.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ADDRESS_REQUEST_SUCCESS:
                    setList();
                    break;
                case INTI_EDIT_ADDRESS_SUCCESS:
                    setValue();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_add);

        mAllRl = (RelativeLayout) findViewById(R.id.all_rl);
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mNameEt = (MyEditText) findViewById(R.id.name_et);
        mMobileEt = (MyEditText) findViewById(R.id.mobile_et);
        mDetailEt = (MyEditText) findViewById(R.id.detail_et);
        mCityTv = (TextView) findViewById(R.id.city_tv);
        mAddAddressBt = (Button) findViewById(R.id.add_address_bt);
        mSexRadiogroup = (RadioGroup) findViewById(R.id.sex_radiogroup);
        mTypeRadiogroup = (RadioGroup) findViewById(R.id.type_radiogroup);
        mSettingDefaultCB = (CheckBox) findViewById(R.id.setting_default_cb);
        mWomanRb = (RadioButton) findViewById(R.id.woman_rb);
        mManRb = (RadioButton) findViewById(R.id.man_rb);
        mHomeRb = (RadioButton) findViewById(R.id.home_rb);
        mCompanyRb = (RadioButton) findViewById(R.id.company_rb);
        mOtherRb = (RadioButton) findViewById(R.id.other_rb);

        mBackIv.setOnClickListener(this);
        mCityTv.setOnClickListener(this);
        mAddAddressBt.setOnClickListener(this);
        pvOptions = new OptionsPickerView(context);

        // The launching intent must carry extras with an "id" string, which may be empty, because
        // later code calls isEmpty on it.
        id = getIntent().getExtras().getString("id");

        // Any checked id other than the woman button maps to "1", so the man button and any other
        // id give the default gender.
        mSexRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.woman_rb) {//女
                    gender = "2";
                } else {
                    gender = "1";
                }
            }
        });
        // An id that matches none of the three buttons leaves type as it was.
        mTypeRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.home_rb) {//家
                    type = "0";
                } else if (i == R.id.company_rb) {//公司
                    type = "1";
                } else if (i == R.id.other_rb) {//其他
                    type = "2";
                }
            }
        });

        mSettingDefaultCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {//设置为默认地址
                    isdefault = "1";
                } else {//不设置为默认地址
                    isdefault = "0";
                }
            }
        });


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.add_address_bt:
                // The text is trimmed first, so a field holding only spaces fails the emptiness
                // check below.
                realname = mNameEt.getText().toString().trim();
                mobile = mMobileEt.getText().toString().trim();
                address = mDetailEt.getText().toString().trim();
                if (realname.isEmpty()) {
                    LogUtil.showToast("请填写收件人姓名");
                    return;
                }
                if (mobile.isEmpty()) {
                    LogUtil.showToast("请填写手机号");
                    return;
                }
                // Only province is tested, because the picker and setValue always set province,
                // city and town together.
                if (province.isEmpty()) {
                    LogUtil.showToast("请选择收货区域");
                    return;
                }
                if (address.isEmpty()) {
                    LogUtil.showToast("请填写详细地址");
                    return;
                }
                // The button stays disabled while the request runs. An error response, onFailure or
                // no connection enables it again; on success the screen closes.
                mAddAddressBt.setEnabled(false);
                postAddress();

                break;
            // Opens the area picker built from the lists that setList filled.
            case R.id.city_tv:
                showPopupView();
                break;
        }
    }

    /**
     * 点击其他地方隐藏键盘
     *
     * @param ev ev
     * @return boolean
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press, the keyboard is hidden when HelpUtil decides the touch is outside the
        // focused input; the event is then dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();      // return the currently focused view
            if (HelpUtil.isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // When the window does not consume the event, the activity's own onTouchEvent decides the
        // result.
        return onTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The area tree is requested on every resume, which is why setList clears the old lists
        // first.
        getCity();
        // An empty id means add mode. A non-empty id means edit mode: the form stays hidden until
        // the detail arrives and setValue shows it, and postAddress sends the id. The detail is
        // fetched once, so a later resume keeps the user's edits.
        if (!id.isEmpty() && mEditAddressInfo == null) {
            getAddressDetail(id);
        } else {
            mAllRl.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // Back closes an open picker first; the screen finishes only when no picker is showing.
        // Any other key, and back while the picker is open, return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pvOptions.isShowing()) {
                pvOptions.dismiss();
            } else {
                finish();
                b = true;
            }
        }
        return b;
    }

    //设置为编辑模式
    private void setValue() {
        // Shows the form that onResume kept hidden in edit mode.
        mAllRl.setVisibility(View.VISIBLE);
        // The area fields are set directly, so the address passes the province check without the
        // picker being opened again.
        province = mEditAddressInfo.getAddress().getProvince();
        city = mEditAddressInfo.getAddress().getCity();
        town = mEditAddressInfo.getAddress().getArea();
        mNameEt.setText(mEditAddressInfo.getAddress().getRealname());
        mMobileEt.setText(mEditAddressInfo.getAddress().getMobile());
        mDetailEt.setText(mEditAddressInfo.getAddress().getAddress());
        mAddAddressBt.setText("确认编辑地址");
        mCityTv.setText(province + "," + city + "," + town);
        // A default address has its box checked and disabled, so it cannot be turned off here;
        // checking the box also fires the listener that sets isdefault.
        if (mEditAddressInfo.getAddress().getIsdefault().equals("1")) {
            mSettingDefaultCB.setChecked(true);
            mSettingDefaultCB.setEnabled(false);//默认地址不能干掉
        } else {
            mSettingDefaultCB.setChecked(false);
        }
        // Checking a radio button fires its group's listener, which updates gender; any value
        // other than "1" selects woman.
        if (mEditAddressInfo.getAddress().getGender().equals("1")) {
            mManRb.setChecked(true);
        } else {
            mWomanRb.setChecked(true);
        }
        // type is also set here by hand; any value other than "0" or "1" becomes other, "2".
        if (mEditAddressInfo.getAddress().getType().equals("0")) {
            mHomeRb.setChecked(true);
            type = "0";
        } else if (mEditAddressInfo.getAddress().getType().equals("1")) {
            mCompanyRb.setChecked(true);
            type = "1";
        } else {
            mOtherRb.setChecked(true);
            type = "2";
        }
    }

    /**
     * Example: province A with city X (towns p, q) and city Y (no towns) gives provinceList [A],
     * cityList [[X, Y]], townList [[[p, q], ["请选择"]]]; a province with no cities is left out.
     */
    private void setList() {
        try {
            // 每次 onResume 都会重新请求，先清空旧数据
            provinceList.clear();
            cityList.clear();
            townList.clear();
            for (int i = 0; i < mAddressCityInfoList.size(); i++) {
                ArrayList<ArrayList<String>> townListSecond = new ArrayList<>();// 地址列表 -- 第二级
                // Only a province with cities gets a name entry, so the three lists stay aligned.
                if (mAddressCityInfoList.get(i).getSub() != null && mAddressCityInfoList.get(i).getSub().size() > 0) {
                    provinceList.add(mAddressCityInfoList.get(i).getName());
                    ArrayList<String> itemCityList = new ArrayList<>();
                    for (int c = 0; c < mAddressCityInfoList.get(i).getSub().size(); c++) {
                        itemCityList.add(mAddressCityInfoList.get(i).getSub().get(c).getName());
                        if (mAddressCityInfoList.get(i).getSub().get(c).getSub() != null && mAddressCityInfoList.get(i).getSub().get(c).getSub().size() > 0) {
                            ArrayList<String> itemTownList = new ArrayList<>();
                            for (int t = 0; t < mAddressCityInfoList.get(i).getSub().get(c).getSub().size(); t++) {
                                itemTownList.add(mAddressCityInfoList.get(i).getSub().get(c).getSub().get(t).getName());
                            }
                            townListSecond.add(itemTownList);
                        } else {//第二级为空也要  否则显示不出来
                            ArrayList<String> itemTownList = new ArrayList<>();
                            itemTownList.add("请选择");
                            townListSecond.add(itemTownList);
                        }
                    }
                    // provinceList, townList and cityList are only appended together, and only for
                    // a province that has cities, so they always have the same length.
                    townList.add(townListSecond);
                    cityList.add(itemCityList);
                }
            }

        } catch (Exception error) {
            // Any error while walking the tree is shown as a toast, and the lists keep whatever
            // was added before it.
            LogUtil.showToast(error.toString());
        }

    }


    /**
     * 地址弹窗
     */
    private void showPopupView() {
        try {
            // The picker is rebuilt from the current lists each time it opens, so it reflects the
            // latest area response.
            pvOptions.setPicker(provinceList, cityList, townList, true);
            pvOptions.setTitle("选择省份");
            pvOptions.setCyclic(false, false, false);
            // The wheels start on the first province, city and town every time, not on the saved
            // choice.
            pvOptions.setSelectOptions(0, 0, 0);
            pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // The picker indexes are applied to the same three lists it was given, so the
                    // indexes line up.
                    province = provinceList.get(options1);
                    city = cityList.get(options1).get(option2);
                    town = townList.get(options1).get(option2).get(options3);
                    // The placeholder stands for a city with no towns; it is stored as an empty
                    // town and shown as two parts only.
                    if (town.equals("请选择")) {
                        town = "";
                        mCityTv.setText(province + "," + city);
                    } else {
                        mCityTv.setText(province + "," + city + "," + town);
                    }
                }

            });
            pvOptions.show();
        } catch (Exception error) {
            LogUtil.showToast(error.toString());
        }
    }


    private void postAddress() {
        // With no connection, nothing is sent and the button is enabled again.
        if (HttpUtil.haveInternet(context)) {
            RequestParams requestParams = new RequestParams();
            // id is sent only in edit mode, which makes the request an update of that address.
            if (!id.isEmpty()) {
                requestParams.put("id", id);
            }
            requestParams.put("realname", realname);
            requestParams.put("mobile", mobile);
            requestParams.put("gender", gender);
            requestParams.put("province", province);
            requestParams.put("city", city);
            // The town is sent under the key "area" and is empty when the city has no towns.
            requestParams.put("area", town);
            requestParams.put("address", address);
            requestParams.put("type", type);
            requestParams.put("isdefault", isdefault);

            // The headers are added to the shared client, so they also go with later requests made
            // through that client.
            QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
            QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());

            DialogUtil.showHubWaitDialog(context, "加载中...");
            QushanApplication.client.post(context, "https://api.shop.example/Shop/address", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    try {
                        DialogUtil.hideHubWaitDialog();
                        JSONObject obj = new JSONObject(content);
                        // A body with a "status" key is read as an error, and its "message" is
                        // shown; any other JSON object counts as success.
                        if (obj.has("status")) {
                            String message = obj.getString("message");
                            LogUtil.showToast(message);
                            mAddAddressBt.setEnabled(true);
                        } else {
                            mAddAddressBt.setEnabled(true);
                            if (id.isEmpty()) {
                                LogUtil.showToast("添加地址成功");
                            } else {
                                LogUtil.showToast("编辑地址成功");
                            }
                            // On success the screen closes, and the toast names add or edit by
                            // whether id is empty.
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
                    mAddAddressBt.setEnabled(true);
                }
            });
        } else {
            LogUtil.showTost(R.string.http_no_net);
            mAddAddressBt.setEnabled(true);
        }
    }

    private void getCity() {
        if (HttpUtil.haveInternet(context)) {
            RequestParams requestParams = new RequestParams();
            DialogUtil.showHubWaitDialog(context, "加载中...");
            QushanApplication.client.get(context, "https://api.shop.example/Util/areas", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    try {
                        DialogUtil.hideHubWaitDialog();
                        // The raw text is searched for "status"; a match is read as an error
                        // object with a "message", otherwise the body is parsed as a JSON array of
                        // provinces.
                        if (content.contains("status")) {
                            String message = new JSONObject(content).getString("message");
                            LogUtil.showToast(message);
                        } else {
                            JSONArray objArray = new JSONArray(content);
                            mAddressCityInfoList = GsonUtil.ArrayToList(AddressCityInfo.class, objArray);
                            // The lists are built in setList through the handler, not here in the
                            // callback.
                            handler.obtainMessage(ADDRESS_REQUEST_SUCCESS).sendToTarget();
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
    }


    /**
     * Called with the id field. If the request fails or returns an error, mEditAddressInfo stays
     * null, so the form stays hidden and the next onResume asks again.
     */
    private void getAddressDetail(String id) {//地址详情请求
        if (HttpUtil.haveInternet(context)) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("id", id);

            DialogUtil.showHubWaitDialog(context, "加载中...");
            QushanApplication.client.get(context, "https://api.shop.example/Shop/address_detail", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    try {
                        DialogUtil.hideHubWaitDialog();
                        JSONObject obj = new JSONObject(content);
                        // Same error rule as the save request: a "status" key means an error
                        // message.
                        if (obj.has("status")) {
                            String message = obj.getString("message");
                            LogUtil.showToast(message);
                        } else {
                            // Storing the detail also stops later resumes from fetching it again;
                            // setValue then fills the form through the handler.
                            mEditAddressInfo = GsonUtil.stringToClass(EditAddressInfo.class, content);
                            handler.obtainMessage(INTI_EDIT_ADDRESS_SUCCESS).sendToTarget();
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
    }



}
