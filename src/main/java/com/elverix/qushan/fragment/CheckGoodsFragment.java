/*
 * Lets the user pick goods out of a delivery package and passes the picks on to
 * SureCheckGoodsActivity. InitData fetches the package list, and the INIT_DATA_PACKAGE handler
 * case fills the spinner. Choosing a spinner item sets packageid and maxCheckTotal and calls
 * getPackageData, whose REQUEST_PACKAGE_DETAIL case builds the goods grid and resets checkTotal.
 * The grid adapter receives the same handler; its NUM_REDUCE and NUM_PLUSE cases take a row
 * position in arg1 and a new count in arg2, and they update the counts and the progress text. The
 * random checkbox fills the counts itself, and the next button turns the counts into a string with
 * getGoods.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.activity.SureCheckGoodsActivity;
import com.elverix.qushan.adapter.CheckGoodsAdapter;
import com.elverix.qushan.adapter.SpinnerAdapter;
import com.elverix.qushan.info.checkGoodFragment.PackageDetailInfo;
import com.elverix.qushan.info.checkGoodFragment.PackageGoodsInfo;
import com.elverix.qushan.info.checkGoodFragment.PackageInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * 选菜的主界面
 */
public class CheckGoodsFragment extends Fragment{

    /**
     * Drop-down of packages; its selection listener is the only code here that calls
     * getPackageData.
     */
    private Spinner mTypeSpinner;
    private GridView mGoodsGridView;

    private TextView mCanBuyTimesTv;
    private TextView mBuyTimesTv;
    private TextView mEmptyTv;
    private Button mNextBtn;

    /**
     * Checking it fills the counts at random through the change listener below, and unchecking it
     * clears every count.
     */
    private CheckBox mAllSelect;         //全选(随机选择的)
    /**
     * Static, so the count outlives this fragment instance; onDestroy resets it.
     */
    public static int checkTotal = 0;   //已选中的份数

    //定义请求标识
    private static final int INIT_DATA_PACKAGE = 0x00;
    /**
     * Both request ids share the handler's switch with NUM_REDUCE and NUM_PLUSE, so the four
     * values 0, 1, 2 and 3 must stay distinct.
     */
    private static final int REQUEST_PACKAGE_DETAIL = INIT_DATA_PACKAGE+1;
    //选菜列表里的减、加操作
    public static final int NUM_REDUCE = 2;
    public static final int NUM_PLUSE = 3;

    /**
     * Parsed from the selected package's goodstotal. It is static like checkTotal, and onDestroy
     * leaves it as it is.
     */
    public static int maxCheckTotal = 0;     //最多选的种类

    private PackageInfo mPackageInfo;           //包裹信息
    /**
     * Stays null until the first detail reply is parsed, and the checkbox listener, the handler
     * count cases and getGoods all dereference it.
     */
    private PackageDetailInfo mPackageDetailInfo;      //当前包裹的详细信息

    private SpinnerAdapter mArrAdapter;
    private CheckGoodsAdapter mCheckGoodsAdapter;
    private TextView check_state_tv;     //用于显示此时选中的种数

    private Context context;

    /**
     * Together with package_goods size > maxCheckTotal, this decides whether grid positions index
     * mRandomGoodsList or the full package_goods list.
     */
    private boolean isCheckRandom = false;
    /**
     * Holds the same objects as package_goods, not copies, so setNum on an entry also changes the
     * full list that getGoods and the unchecked branch read.
     */
    private List<PackageGoodsInfo> mRandomGoodsList = new ArrayList<>();  // 随机选中的菜
    private LinearLayout mAllLy;
    //当前选中的包裹ID
    private String packageid= "";
    //随机选出的商品下标
    private int[] numArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored once and used for adapters, colour resources, the wait dialog and HTTP calls.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_goods, container, false);
        mTypeSpinner = (Spinner) view.findViewById(R.id.type_spinner);
        mGoodsGridView = (GridView)view.findViewById(R.id.type_goods_listview);
        mEmptyTv = (TextView)view.findViewById(R.id.empty_tv);
        mCanBuyTimesTv = (TextView)view.findViewById(R.id.can_buy_times_tv);
        mBuyTimesTv =(TextView)view.findViewById(R.id.buy_times_tv);
        check_state_tv = (TextView)view.findViewById(R.id.check_state_tv);
        mAllLy = (LinearLayout)view.findViewById(R.id.all_ly);
        mAllSelect = (CheckBox)view.findViewById(R.id.all_select);
        //选好了
        mNextBtn = (Button)view.findViewById(R.id.next_btn);
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing until at least one portion is picked, which also keeps
                // getGoods from running on an empty selection.
                if (checkTotal > 0) {   //说明有选菜
                    //把包裹ID和所选商品传到下一个活动
                    Intent intent = new Intent(getActivity(), SureCheckGoodsActivity.class);
                    intent.putExtra("packageid", packageid);
                    intent.putExtra("goods", getGoods());
                    startActivity(intent);
                }
            }
        });

        mTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // Assumes the spinner's item view is a TextView, or the cast fails.
                TextView textView = (TextView) view;
                //设置字体颜色
                textView.setTextColor(getResources().getColor(R.color.color_white));
                //当下拉框内容改变时，textview内容改变
                mAllSelect.setText("随机"+mPackageInfo.getList().get(pos).getGoodstotal()+"种");
                // Integer.valueOf throws NumberFormatException if goodstotal is not numeric text.
                maxCheckTotal = Integer.valueOf(mPackageInfo.getList().get(pos).getGoodstotal());
                //保存当前ID
                packageid = mPackageInfo.getList().get(pos).getId();
                //去掉随机选项
                mAllSelect.setChecked(false);
                //把id传给后台来获取数据
                getPackageData(mPackageInfo.getList().get(pos).getId());//传递当前所选的Id
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mAllSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //判断商品数量是否大于种类
                int goodsNum = mPackageDetailInfo.getPackage_goods().size();
                int typeNum = maxCheckTotal;
                if(isChecked) {
                    isCheckRandom = true;
                    // Zeroes every count first so manual picks from the plus and minus buttons do
                    // not add to the random result.
                    for (int i =0; i < goodsNum; i++){
                        mPackageDetailInfo.getPackage_goods().get(i).setNum(0);
                    }
                    // Every branch below hands out exactly typeNum portions in total, so the
                    // counter is set directly rather than counted.
                    checkTotal = typeNum;
                    // A single good takes every portion, e.g. typeNum 4 gives that good a count of
                    // 4.
                    if(goodsNum == 1){
                        //如果只有一个商品时
                        mPackageDetailInfo.getPackage_goods().get(0).setNum(typeNum);
                        mCheckGoodsAdapter.notifyDataSetChanged();
                    }else {
                        //如果商品少于随机选项,随机生成
                        if(goodsNum < typeNum) {
                            // Fewer goods than portions: each good gets one, and the rest are
                            // spread at random, e.g. typeNum 5 and 2 goods give 1 each plus 3
                            // random extras.
                            spreadRandomCounts(typeNum,goodsNum);
                        }else if(goodsNum == typeNum){//随机商品等于生成的
                            // One portion for each good uses up typeNum exactly.
                            for (int i = 0; i < goodsNum; i++){
                                //设置初始值
                                mPackageDetailInfo.getPackage_goods().get(i).setNum(1);
                            }
                            mCheckGoodsAdapter.notifyDataSetChanged();
                        }else {  //如果大于
                            // More goods than portions: typeNum distinct indexes are drawn and
                            // only those goods are shown, so from here on handler positions refer
                            // to mRandomGoodsList.
                            pickRandomIndexes(typeNum, goodsNum);
                            for (int i = 0; i < typeNum; i++) {
                                mRandomGoodsList.add(mPackageDetailInfo.getPackage_goods().get(numArray[i]));
                            }
                            for (int j = 0; j < mRandomGoodsList.size(); j++) {
                                mRandomGoodsList.get(j).setNum(1);
                            }
                            //重新生成适配器
                            mCheckGoodsAdapter = new CheckGoodsAdapter(context, mRandomGoodsList, handler);
                            mGoodsGridView.setAdapter(mCheckGoodsAdapter);

                        }
                    }
                    // A grey button while something is picked and the enabled colour at zero;
                    // NUM_REDUCE and NUM_PLUSE use the same pairing.
                    mNextBtn.setBackgroundColor(context.getResources().getColor(R.color.login_gray));
                }else {
                    // Clearing the random pick resets the counter and the list so the handler goes
                    // back to indexing package_goods.
                    checkTotal = 0;
                    isCheckRandom = false;
                    mRandomGoodsList.clear();//清除之前点的
                    for (int i =0; i<mPackageDetailInfo.getPackage_goods().size(); i++){
                        mPackageDetailInfo.getPackage_goods().get(i).setNum(0);
                    }
                    //刷新界面的条件是商品数量大于品类,否则不用刷新
                    if(goodsNum > typeNum){
                        mCheckGoodsAdapter = new CheckGoodsAdapter(context, mPackageDetailInfo.getPackage_goods(), handler);
                        mGoodsGridView.setAdapter(mCheckGoodsAdapter);
                    }else {
                        mCheckGoodsAdapter.notifyDataSetChanged();
                    }
                    mNextBtn.setBackgroundColor(context.getResources().getColor(R.color.bt_enable));
                }
            }
        });

        InitData();

        return view;
    }


    /**
     * Created with the constructing thread's Looper; the HTTP callbacks post here, so every view
     * change happens in handleMessage.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 and arg2 carry meaning only in NUM_REDUCE and NUM_PLUSE; the request messages
            // leave them 0.
            int position = msg.arg1;
            int num = msg.arg2;
            switch (msg.what) {
                case INIT_DATA_PACKAGE:
                    mAllLy.setVisibility(View.VISIBLE);
                    //初始化适配器并且加载Spinner
                    mArrAdapter = new SpinnerAdapter(context, mPackageInfo.getList());
                    mTypeSpinner.setAdapter(mArrAdapter);
                    // With no packages the checkbox is disabled, and the break skips the reads of
                    // index 0 below.
                    if (mPackageInfo.getList().size() > 0) {
                        mAllSelect.setEnabled(true);
                    } else {
                        mAllSelect.setEnabled(false);
                        break;
                    }
                    //默认保存第一个包裹的ID
                    packageid = mPackageInfo.getList().get(0).getId();
                    //一进来设置第一个种类为默认选项
                    maxCheckTotal = Integer.valueOf(mPackageInfo.getList().get(0).getGoodstotal());
                    mAllSelect.setText("随机" + mPackageInfo.getList().get(0).getGoodstotal() + "种");
                    check_state_tv.setText("已选择" + "0" + "种蔬菜,还可再选" + maxCheckTotal + "种");
                    break;
                case REQUEST_PACKAGE_DETAIL:
                    // The empty view is shown in place of the grid when the package has no goods.
                    mGoodsGridView.setEmptyView(mEmptyTv);
                    mCheckGoodsAdapter = new CheckGoodsAdapter(context, mPackageDetailInfo.getPackage_goods(), handler);
                    mGoodsGridView.setAdapter(mCheckGoodsAdapter);
                    // A newly loaded package starts with nothing picked, since the adapter is
                    // built from fresh counts.
                    checkTotal = 0;
                    check_state_tv.setText("已选择" + checkTotal + "种蔬菜,还可再选" + maxCheckTotal + "种");
                    //初始化购买的次数和剩余的次数
                    mCanBuyTimesTv.setText(String.valueOf(Integer.valueOf(mPackageDetailInfo.getMy_package_info().getDelivered()) + 1));
                    mBuyTimesTv.setText(String.valueOf(Integer.valueOf(mPackageDetailInfo.getMy_package_info().getDeliverytotal()) - Integer.valueOf(mPackageDetailInfo.getMy_package_info().getDelivered())));
                    // The random checkbox is only usable when the package has goods to choose
                    // from.
                    if (mPackageDetailInfo.getPackage_goods() == null || mPackageDetailInfo.getPackage_goods().size() <= 0) {
                        mAllSelect.setEnabled(false);
                    } else {
                        //有数据发生,就变为可以
                        mAllSelect.setEnabled(true);
                    }
                    break;
                //监听选菜里面的减操作
                case NUM_REDUCE: {
                    //判断种类是否全选择
                    int goodsNum = mPackageDetailInfo.getPackage_goods().size();
                    int typeNum = maxCheckTotal;
                    //更改显示的数据
                    //判断商品种类和显示种类是否相等,如果不相等就赋值到随机好的商品里,相等就赋值到默认的列表里
                    if(isCheckRandom && goodsNum > typeNum) {
                        mRandomGoodsList.get(position).setNum(num);
                    }else {
                        mPackageDetailInfo.getPackage_goods().get(position).setNum(num);
                    }
                    // Each message counts as one portion whatever num holds, so the adapter must
                    // post one message per single step; e.g. 3 picked, then minus gives 2 picked
                    // and maxCheckTotal - 2 left.
                    checkTotal--;
                    check_state_tv.setText("已选择" + checkTotal + "种蔬菜,还可再选" + (maxCheckTotal - checkTotal) + "种");
                    mCheckGoodsAdapter.notifyDataSetChanged();
                    //检测checkTotal
                    if (checkTotal == 0) {
                        mNextBtn.setBackgroundColor(context.getResources().getColor(R.color.bt_enable));
                    } else {
                        mNextBtn.setBackgroundColor(context.getResources().getColor(R.color.login_gray));

                    }
                    break;
                }
                //监听选菜里面的加操作
                case NUM_PLUSE: {
                    int goodsNum = mPackageDetailInfo.getPackage_goods().size();
                    int typeNum = maxCheckTotal;
                    //实量商品种类是否超过默认份数(如果超过了就会使用到自动选择的商品列表)
                    if(isCheckRandom && goodsNum > typeNum){
                        // Picks the list the same way as NUM_REDUCE, so position and list stay in
                        // step with the adapter that is showing.
                        mRandomGoodsList.get(position).setNum(num);
                    }else {
                        mPackageDetailInfo.getPackage_goods().get(position).setNum(num);
                    }
                    // Adds one portion per message; the progress text shows the remaining count as
                    // maxCheckTotal minus this counter.
                    checkTotal++;
                    check_state_tv.setText("已选择" + checkTotal + "种蔬菜,还可再选" + (maxCheckTotal - checkTotal) + "种");
                    mCheckGoodsAdapter.notifyDataSetChanged();
                    mNextBtn.setBackgroundColor(context.getResources().getColor(R.color.login_gray));
                    break;
                }
                default:
                    break;
            }
        }


    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        checkTotal = 0;
    }

    /*遍历所选的商品,格式为：
     商品id,选项id,数量|商品id,选项id,数量*/
    private String getGoods(){
        // Builds "goodsid,optionid,num" entries joined by '|', e.g. good 12 with no option and
        // count 2 and good 15 with option 7 and count 1 give "12,0,2|15,7,1".
        String goods = "";
        int goodsNum = mPackageDetailInfo.getPackage_goods().size();
        int typeNum = maxCheckTotal;
        // Uses the same condition as the handler, so only the goods on screen are serialized.
        if(isCheckRandom && goodsNum > typeNum) {        //随机的,用随机的替换
            for (int i =0; i < mRandomGoodsList.size(); i++){
                // Goods left at count 0 are left out of the string.
                if (mRandomGoodsList.get(i).getNum() > 0){
                    String optionid = "";
                    //判断选项id是否为空,如果为空则把optionid设置为0
                    if(mRandomGoodsList.get(i).getOptionid() == null || mRandomGoodsList.get(i).getOptionid().isEmpty()){
                        optionid = "0";
                    }else {
                        optionid = mRandomGoodsList.get(i).getOptionid();
                    }
                    goods += mRandomGoodsList.get(i).getGoodsid() + "," + optionid + "," + mRandomGoodsList.get(i).getNum() + "|";
                }
            }

        }else {         //还是默认那些产品
            for (int i = 0; i < mPackageDetailInfo.getPackage_goods().size(); i++){
                if (mPackageDetailInfo.getPackage_goods().get(i).getNum() > 0){   //点加才会被规划在里面
                    String optionid = "";
                    //判断选项id是否为空,如果为空则把optionid设置为0
                    if(mPackageDetailInfo.getPackage_goods().get(i).getOptionid() == null || mPackageDetailInfo.getPackage_goods().get(i).getOptionid().isEmpty()){
                        optionid = "0";
                    }else {
                        optionid = mPackageDetailInfo.getPackage_goods().get(i).getOptionid();
                    }
                    goods += mPackageDetailInfo.getPackage_goods().get(i).getGoodsid() + "," + optionid + "," + mPackageDetailInfo.getPackage_goods().get(i).getNum() + "|";
                }
            }
        }
        // Cuts the trailing '|' added after the last entry; the next button only calls this when
        // checkTotal > 0.
        return goods.substring(0, goods.length() - 1);
    }

    //来实现商品种类小于默认选项的情况
    private void spreadRandomCounts(int typeNum,int num){
        // Gives each of the num goods one portion, then hands out typeNum - num more one at a time
        // to random goods that are still below their totalmaxbuy.
        int extraNum;
        //生成随机数
        Random random = new Random();
        //设置初始值
        for (int i = 0; i < num; i++){
            mPackageDetailInfo.getPackage_goods().get(i).setNum(1);
        }
        extraNum = typeNum - num;        //每种已有一份,剩下需要随机分配的份数
        for (int j=0; j < extraNum; j++){
            // nextInt(num) draws an index from 0 to num - 1 inclusive.
            int i = random.nextInt(num);
            //判断
            if(Integer.valueOf(mPackageDetailInfo.getPackage_goods().get(i).getTotalmaxbuy()) > mPackageDetailInfo.getPackage_goods().get(i).getNum()){
                int count = mPackageDetailInfo.getPackage_goods().get(i).getNum();
                if (count + 1 <= Integer.valueOf(mPackageDetailInfo.getPackage_goods().get(i).getTotalmaxbuy())) {
                    mPackageDetailInfo.getPackage_goods().get(i).setNum(count + 1);
                } else {
                    // j-- with continue repeats this draw, so the loop ends only after all
                    // extraNum portions are placed.
                    j--;
                    continue;
                }
            }else {
                //等于或大于时,需要减1
                j--;
                continue;
            }

        }
        // The counts are changed in place, so redrawing the current adapter is enough.
        mCheckGoodsAdapter.notifyDataSetChanged();
    }

    //来实现商品种类大于默认选项的情况
    private void pickRandomIndexes(int typeNum,int num){

        // Fills numArray with typeNum indexes drawn from 0 to num - 1, drawing again whenever a
        // value matches an entry already in the array.
        Random random = new Random();
        //遍历数组中是否没有相同的数,如果有则重新生成一个
        numArray = new int[typeNum];
        for (int i = 0; i < typeNum; i++){
            numArray[i] = 0;
        }
        for (int i =0; i < typeNum;i++){
            int count = random.nextInt(num);//去重
            if (i == 0){
                numArray[0] = count;
            }else {
                boolean success = true;
                // Scans the whole array, including slots not filled yet that still hold their
                // starting 0.
                for (int j = 0; j < typeNum; j++){
                    if (numArray[j] == count){
                        // i-- cancels this step so the loop retries the same slot with a new draw.
                        i--;
                        success = false;
                        break;
                    }
                }
                if (success){
                    numArray[i] = count;
                }
            }
        }
        for (int i =0; i < typeNum; i++){
            // Writes each chosen index to standard output.
            System.out.println(String.valueOf(numArray[i]));
        }

    }

    ////////////////////////////////////////网络请求数据///////////////////////////////////////////////////

    //初始化所有数据
    private void InitData() {
        // Loads the package list: it sets the member headers, shows a wait dialog and sends a GET
        // whose reply feeds INIT_DATA_PACKAGE.
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams params = new RequestParams();
                final String url = "https://api.example/Package/";
                // Headers are added to the shared static client, so they also go with later
                // requests made through it.
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                // Every path below hides this dialog: success, a parse error and a failed request.
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.get(context, url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // A body with a "status" key is treated as an error reply and its
                            // "message" is shown.
                            if (obj.has("status")) {
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                // Parsed here and handed to the handler, which does all the
                                // spinner and text updates.
                                mPackageInfo = GsonUtil.stringToClass(PackageInfo.class, content);
                                handler.obtainMessage(INIT_DATA_PACKAGE).sendToTarget();
                            }
                        }catch (Exception e){
                            // Parse errors only close the dialog; no message is shown and the list
                            // stays unloaded.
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
                // With no connection nothing is requested and the user sees the no-network string.
                LogUtil.showTost(R.string.http_no_net);
            }
        } catch (Exception e) {
            // Errors thrown while the request is being set up are shown as a toast with the
            // exception text.
            LogUtil.showTost(e.toString());
        }
    }

    //获取包裹详细信息
    private void getPackageData(String id) {
        // Loads one package's goods and delivery counts by id; it is called on each spinner
        // selection and posts REQUEST_PACKAGE_DETAIL.
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams params = new RequestParams();
                // The selected package's id is sent as the "id" query parameter.
                params.put("id", id);
                final String url = "https://api.example/Package/detail";
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.get(context, url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // As with the package list, a "status" key marks an error reply and
                            // its message is shown.
                            if (obj.has("status")) {
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                mPackageDetailInfo = new PackageDetailInfo();
                                // The parsed object replaces the empty one from the line above,
                                // and the handler then builds a new adapter over its goods list.
                                mPackageDetailInfo = GsonUtil.stringToClass(PackageDetailInfo.class, content);
                                handler.obtainMessage(REQUEST_PACKAGE_DETAIL).sendToTarget();
                            }
                        }catch (Exception e){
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




}
