/*
 * Lets the user create a delivery address, or edit or delete an existing one, depending on whether
 * the "id" extra is empty. onResume fetches the province/city/area tree and, in edit mode, the
 * address detail. Both network callbacks post codes to the handler, which rebuilds the picker
 * lists, fills the form, or runs the delete confirmed in the dialog. Listeners on the radio
 * groups, checkbox and picker write the chosen values into string fields. The add button reads the
 * text fields, validates them, and posts all these fields together. The picker indexes three
 * parallel lists built by setList, so their positions must stay aligned.
 */
package com.elverix.qushan.activity;

import android.content.Context;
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
import android.widget.ScrollView;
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
import com.elverix.qushan.view.dialog.SureDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：地址编辑/新建页面
 */
public class AddressEditActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackIv;
    //收件人姓名
    private MyEditText mNameEt;
    //收件人手机号码
    private MyEditText mMobileEt;
    //收件人详细
    private MyEditText mDetailEt;
    //收件人城市选择
    private TextView mCityTv;
    /**
     * Created once in onCreate. showPopupView reloads its lists, title and listener each time it
     * opens, so it always shows the latest area tree.
     */
    private OptionsPickerView pvOptions;
    //添加地址按钮
    private Button mAddAddressBt;
    //删除地址按钮
    private Button del_address_bt;
    //选择全部地址列表
    private ArrayList<AddressCityInfo> mAddressCityInfoList = new ArrayList<>();
    //城市一级列表
    private ArrayList<String> provinceList = new ArrayList<>();
    //城市二级列表
    private ArrayList<ArrayList<String>> cityList = new ArrayList<>();
    //城市三级列表
    private ArrayList<ArrayList<ArrayList<String>>> townList = new ArrayList<>();
    //性别单选框
    private RadioGroup mSexRadiogroup;
    //地址类型单选框
    private RadioGroup mTypeRadiogroup;
    //默认地址多选框
    private CheckBox mSettingDefaultCB;

    //选择男
    private RadioButton mManRb;
    //选择女
    private RadioButton mWomanRb;
    //选择家庭住址
    private RadioButton mHomeRb;
    //选择公司地址
    private RadioButton mCompanyRb;
    //选择其他地址
    private RadioButton mOtherRb;
    //选择省
    private String province = "";
    //选择市
    private String city = "";
    //选择区
    private String town = "";
    //收件人姓名
    private String realname = "";
    //收件人手机号
    private String mobile = "";
    //收件人性别
    private String gender = "1";
    //收件人地址
    private String address = "";
    //收件人地址类型 0家庭 1公司 2其他
    private String type = "2";
    //是否设置默认 0否 1是
    private String isdefault = "1";
    private SureDialog mSureDialog;
    /**
     * SureDialog is given the handler and this code; the handler treats a message with this code
     * as the signal to run deleteAddress.
     */
    public static final int DIALOG_SURE_CODE = 101;
    /**
     * Posted after the address detail is parsed into mEditAddressInfo, so that setValue fills the
     * form.
     */
    public static final int INTI_EDIT_ADDRESS_SUCCESS = 1;
    //修改地址返回参数
    private EditAddressInfo mEditAddressInfo;
    /**
     * Made visible either directly in onResume for a new address, or by setValue once an existing
     * address has loaded.
     */
    private ScrollView mAllScrollView;
    /**
     * Posted after the area tree is parsed into mAddressCityInfoList, so that setList rebuilds the
     * picker lists.
     */
    public static final int ADDRESS_REQUEST_SUCCESS = 0;
    //如果是修改地址，就有地址id
    private String id = "";
    /**
     * Created during activity construction, so it is bound to the main thread's looper. All three
     * follow-up actions run through it rather than inside the network callbacks.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Unknown codes are ignored.
            switch (msg.what) {
                case ADDRESS_REQUEST_SUCCESS:
                    setList();
                    break;
                case DIALOG_SURE_CODE:
                    deleteAddress();
                    break;
                case INTI_EDIT_ADDRESS_SUCCESS:
                    setValue();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);
        mAllScrollView = (ScrollView) findViewById(R.id.all_scrollview);
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mNameEt = (MyEditText) findViewById(R.id.name_et);
        mMobileEt = (MyEditText) findViewById(R.id.mobile_et);
        mDetailEt = (MyEditText) findViewById(R.id.detail_et);
        mCityTv = (TextView) findViewById(R.id.city_tv);
        mAddAddressBt = (Button) findViewById(R.id.add_address_bt);
        del_address_bt = (Button) findViewById(R.id.del_address_bt);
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
        del_address_bt.setOnClickListener(this);
        pvOptions = new OptionsPickerView(context);
        //获取intent中的extras
        Bundle bundle = getIntent().getExtras();
        // onResume calls id.isEmpty(), so the starting intent must carry an "id" string extra. It
        // is empty for a new address and holds the address id when editing.
        id = bundle.getString("id");
        // Only the woman button maps to "2". Any other checked id maps to "1", which matches the
        // field's initial value.
        mSexRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.woman_rb) {
                    gender = "2";
                } else {
                    gender = "1";
                }
            }
        });
        // Maps the three buttons to the server codes 0, 1 and 2. An id not listed here leaves type
        // unchanged.
        mTypeRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.home_rb) {
                    type = "0";
                } else if (i == R.id.company_rb) {
                    type = "1";
                } else if (i == R.id.other_rb) {
                    type = "2";
                }
            }
        });
        // isdefault starts as "1" and changes only when the box actually toggles.
        mSettingDefaultCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    isdefault = "1";
                } else {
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
            //添加地址按钮
            case R.id.add_address_bt:
                // Values are trimmed, so input made only of spaces counts as empty and fails
                // validation below.
                realname = mNameEt.getText().toString().trim();
                mobile = mMobileEt.getText().toString().trim();
                address = mDetailEt.getText().toString().trim();
                // The checks run in order, and the first failure shows its toast and stops. For
                // example, with both name and mobile empty, only the name message appears and
                // nothing is sent.
                if (realname.isEmpty()) {
                    LogUtil.showToast("请填写收件人姓名");
                    break;
                }
                if (mobile.isEmpty()) {
                    LogUtil.showToast("请填写手机号");
                    break;
                }
                // province is set only by the picker or by setValue, so this checks that an area
                // was chosen. An empty town is allowed.
                if (province.isEmpty()) {
                    LogUtil.showToast("请选择收货区域");
                    break;
                }
                if (address.isEmpty()) {
                    LogUtil.showToast("请填写详细地址");
                    break;
                }
                postAddress();
                break;
            case R.id.city_tv:
                showPopupView();
                break;
            case R.id.del_address_bt:
                // The dialog is given the handler and a code instead of a callback, so a confirmed
                // delete comes back as a handler message.
                mSureDialog = new SureDialog(context, "确定要删除该地址吗?", handler, true, DIALOG_SURE_CODE);
                mSureDialog.setCanceledOnTouchOutside(false);
                mSureDialog.show();
                break;
            default:
                break;
        }
    }


    /**
     * 描述 点击edittext以外的地方，edittext失去焦点，同时隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press-down checks whether the keyboard should hide. Moves and releases skip that
        // check.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (HelpUtil.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            // Press-down events still go through normal dispatch after the keyboard check.
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        return getWindow().superDispatchTouchEvent(ev) ? true : onTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        // The area tree is fetched again on every resume. setList clears its lists first, so
        // repeated loads replace the entries rather than append to them.
        super.onResume();
        //获取三级联动城市数据
        getCity();
        // In edit mode the form stays hidden until setValue shows it with the loaded data. The
        // detail is fetched once, so a later resume keeps the user's edits.
        if (!id.isEmpty() && mEditAddressInfo == null) {
            getAddressDetail(id);
        } else {
            mAllScrollView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the picker first if it is open. Otherwise it finishes the activity and
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pvOptions.isShowing()) {
                pvOptions.dismiss();
            } else {
                finish();
                return true;
            }
        }
        return false;
    }

    /**
     * Runs only through INTI_EDIT_ADDRESS_SUCCESS, after mEditAddressInfo has been parsed. It
     * copies the loaded address into both the widgets and the fields that postAddress sends.
     */
    private void setValue() {
        mAllScrollView.setVisibility(View.VISIBLE);
        // The area fields are loaded too, so saving without reopening the picker resends the same
        // area and passes the province check.
        province = mEditAddressInfo.getAddress().getProvince();
        city = mEditAddressInfo.getAddress().getCity();
        town = mEditAddressInfo.getAddress().getArea();
        mNameEt.setText(mEditAddressInfo.getAddress().getRealname());
        mMobileEt.setText(mEditAddressInfo.getAddress().getMobile());
        mDetailEt.setText(mEditAddressInfo.getAddress().getAddress());
        // An address with no area shows two parts, such as "A,B", instead of "A,B,C".
        if (town.isEmpty()) {
            mCityTv.setText(province + "," + city);
        } else {
            mCityTv.setText(province + "," + city + "," + town);
        }

        // An address that is already the default is shown checked and locked, so an edit cannot
        // clear it. Checking the box also updates isdefault through its listener.
        if (mEditAddressInfo.getAddress().getIsdefault().equals("1")) {
            mSettingDefaultCB.setChecked(true);
            mSettingDefaultCB.setEnabled(false);//禁止修改
        } else {
            mSettingDefaultCB.setChecked(false);
        }
        // Only "1" selects man, and any other value selects woman. Checking a button fires the
        // group listener, which sets gender.
        if (mEditAddressInfo.getAddress().getGender().equals("1")) {
            mManRb.setChecked(true);
        } else {
            mWomanRb.setChecked(true);
        }
        // type is assigned directly as well as through the group listener. Any value other than
        // "0" or "1" falls to other, "2".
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

    //初始化三级联动列表
    private void setList() {
        try {
            //每次重新加载时清空旧数据，避免重复
            provinceList.clear();
            cityList.clear();
            townList.clear();
            // townListSecond is created on every pass but kept only for provinces that have
            // cities.
            for (int i = 0; i < mAddressCityInfoList.size(); i++) {
                //第三级地址列表,对应第一级的第i个item
                ArrayList<ArrayList<String>> townListSecond = new ArrayList<>();

                //遍历省份
                if (mAddressCityInfoList.get(i).getSub() != null && mAddressCityInfoList.get(i).getSub().size() > 0) {
                    // The name is added only here, together with the city and area lists below, so
                    // all three lists grow by exactly one entry for each kept province.
                    provinceList.add(mAddressCityInfoList.get(i).getName());
                    ArrayList<String> itemCityList = new ArrayList<>();
                    //遍历市区
                    for (int c = 0; c < mAddressCityInfoList.get(i).getSub().size(); c++) {
                        itemCityList.add(mAddressCityInfoList.get(i).getSub().get(c).getName());
                        //定义三级数据数组,c是省下面第几个市.
                        if (mAddressCityInfoList.get(i).getSub().get(c).getSub() != null &&
                                mAddressCityInfoList.get(i).getSub().get(c).getSub().size() > 0) {
                            //遍历乡镇地址
                            ArrayList<String> itemTownList = new ArrayList<>();
                            for (int t = 0; t < mAddressCityInfoList.get(i).getSub().get(c).getSub().size(); t++) {
                                itemTownList.add(mAddressCityInfoList.get(i).getSub().get(c).getSub().get(t).getName());
                            }
                            // There is one area list per city, in city order, so townList[i][c]
                            // matches cityList[i][c].
                            townListSecond.add(itemTownList);
                        } else {
                            ArrayList<String> itemTownList = new ArrayList<>();
                            // A city without areas gets a single placeholder entry so the third
                            // column still has something to show. onOptionsSelect turns that entry
                            // back into an empty town.
                            itemTownList.add("请选择");
                            townListSecond.add(itemTownList);
                        }
                    }
                    townList.add(townListSecond);
                    cityList.add(itemCityList);
                }
            }
        } catch (Exception error) {
            // Any error while walking the tree is shown as a toast, and the lists keep whatever
            // was added before the error.
            LogUtil.showToast(error.toString());
        }

    }

    //显示三级联动视图
    private void showPopupView() {
        try {
            // Reads the current lists, so opening the picker before getCity has finished shows
            // whatever setList last built.
            pvOptions.setPicker(provinceList, cityList, townList, true);
            pvOptions.setTitle("选择省份");
            pvOptions.setCyclic(false, false, false);
            // The picker always opens at the first province, city and area, not at the previous
            // choice.
            pvOptions.setSelectOptions(0, 0, 0);
            pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // The picker's indexes look up the same three lists given to setPicker, so
                    // they must still match the lists built by setList.
                    province = provinceList.get(options1);
                    city = cityList.get(options1).get(option2);
                    town = townList.get(options1).get(option2).get(options3);
                    // Choosing the placeholder stores an empty town, so the request sends an empty
                    // area.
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

    //上传地址信息
    private void postAddress() {
        if (HttpUtil.haveInternet(context)) {
            RequestParams requestParams = new RequestParams();
            // The id is sent only when editing. Without it, the request creates a new address.
            if (!id.isEmpty()) {
            requestParams.put("id", id);
            }
            // Every value is sent as a string field, including gender, type and isdefault as their
            // numeric codes.
            requestParams.put("realname", realname);
            requestParams.put("mobile", mobile);
            requestParams.put("gender", gender);
            requestParams.put("province", province);
            requestParams.put("city", city);
            requestParams.put("area", town);
            requestParams.put("address", address);
            requestParams.put("type", type);
            requestParams.put("isdefault", isdefault);
            // The headers are added to the shared client, so later requests made through that
            // client carry them as well.
            QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
            QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
            // The wait dialog is hidden on every outcome below, including parse errors and network
            // failure.
            DialogUtil.showHubWaitDialog(context, "加载中...");
            QushanApplication.client.post(context, "https://api.example/Shop/address", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    try {
                        DialogUtil.hideHubWaitDialog();
                        JSONObject obj = new JSONObject(content);
                        // A "status" key marks an error, and its message is shown while the user
                        // stays on the form. Any other JSON object counts as success and closes
                        // the page.
                        if (obj.has("status")) {
                            String message = obj.getString("message");
                            LogUtil.showToast(message);
                        } else {
                            LogUtil.showToast("编辑地址成功");
                            finish();
                        }

                    } catch (Exception error) {
                        // A body that is not valid JSON only hides the dialog, with no toast and
                        // no finish.
                        DialogUtil.hideHubWaitDialog();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    // On a network failure the dialog is hidden but no message is shown, and the
                    // form stays filled.
                    DialogUtil.hideHubWaitDialog();
                }
            });
        } else {
            // With no connection nothing is sent, and a string resource message is shown instead.
            LogUtil.showTost(R.string.http_no_net);
        }
    }

    //获取三级联动城市数据
    private void getCity() {
        if (HttpUtil.haveInternet(context)) {
            RequestParams requestParams = new RequestParams();
            DialogUtil.showHubWaitDialog(context, "加载中...");
            QushanApplication.client.get(context, "https://api.example/Util/areas", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    try {
                        DialogUtil.hideHubWaitDialog();
                        // This checks for the substring "status" in the raw body, not a parsed
                        // key. Any other body is parsed as a JSON array.
                        if (content.contains("status")) {
                            JSONObject obj = new JSONObject(content);
                            String message = obj.getString("message");
                            LogUtil.showToast(message);
                        } else {
                            JSONArray objArray = new JSONArray(content);
                            // The list reference is replaced, and the rebuild of the picker lists
                            // then goes through the handler.
                            mAddressCityInfoList = GsonUtil.ArrayToList(AddressCityInfo.class, objArray);
                            handler.obtainMessage(ADDRESS_REQUEST_SUCCESS).sendToTarget();
                        }

                    } catch (Exception error) {
                        // A parse error leaves the previous tree and picker lists unchanged.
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

    //获取地址详情
    private void getAddressDetail(String id) {
        // Sends the address id as a query parameter.
        if (HttpUtil.haveInternet(context)) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("id", id);
            DialogUtil.showHubWaitDialog(context, "加载中...");
            QushanApplication.client.get(context, "https://api.example/Shop/address_detail", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    try {
                        DialogUtil.hideHubWaitDialog();
                        JSONObject obj = new JSONObject(content);
                        // A "status" key marks an error, and the form then stays hidden because
                        // setValue never runs.
                        if (obj.has("status")) {
                            String message = obj.getString("message");
                            LogUtil.showToast(message);
                        } else {
                            // Storing the detail here also makes later onResume calls skip this
                            // request.
                            mEditAddressInfo = GsonUtil.stringToClass(EditAddressInfo.class, content);
                            // The form is filled and shown through the handler.
                            handler.obtainMessage(INTI_EDIT_ADDRESS_SUCCESS).sendToTarget();
                        }
                    } catch (Exception error) {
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

    //删除地址
    private void deleteAddress() {
        // Reads the address id from the loaded detail, not from the id field. Any exception while
        // building the request ends in the outer toast.
        try {
            if (HttpUtil.haveInternet(context)) {
                String url = "https://api.example/Shop/address";
                // The id is appended to the path as "/id/<id>". Only this URL identifies the
                // address in the delete call.
                url = url + "/id/" + mEditAddressInfo.getAddress().getId();
                RequestParams requestParams = new RequestParams();
                requestParams.put("id", mEditAddressInfo.getAddress().getId());
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                // The request is built from the URL and the handler alone.
                QushanApplication.client.delete(context, url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // A status of 200 counts as success, and any other status shows the
                            // server message. A response with no status key is also treated as
                            // success.
                            if (obj.has("status")) {
                                if ((obj.getInt("status")) != 200) {
                                    String message = obj.getString("message");
                                    LogUtil.showToast(message);
                                } else {
                                    LogUtil.showToast("删除成功");
                                    finish();
                                }
                            } else {
                                LogUtil.showToast("删除成功");
                                finish();
                            }
                        } catch (Exception error) {

                            // A body that is not valid JSON only hides the dialog.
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
            // Errors raised before the request is sent appear as a toast with the exception text.
            LogUtil.showTost(error.toString());
        }
    }
}
