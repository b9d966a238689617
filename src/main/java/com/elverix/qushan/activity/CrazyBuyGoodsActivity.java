/*
 * Shows a limited-time purchase screen in two stages of requests to the same endpoint. The first
 * call, with no id, returns the time tabs, which fill a Gallery. Selecting a tab sends a second
 * call with that tab's id, and its goods fill the ListView. Network callbacks only store the
 * parsed CrazyBuyInfo and post a message, and the Handler then builds adapters on the main thread.
 * The shared isFirstRequest flag decides how each response is read. After the first goods
 * response, a Timer posts a message every second until the activity is destroyed.
 */
package com.elverix.qushan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.CrazyBuyGoodsAdapter;
import com.elverix.qushan.adapter.CrazyBuyTimeAdapter;
import com.elverix.qushan.info.mainFragment.CrazyBuyInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CrazyBuyGoodsActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Created lazily on the first goods response and cancelled in onDestroy; it stays null if no
     * goods ever arrive.
     */
    private Timer timer;
    private ImageView mBackIv;
    private LinearLayout mAllLy;
    private Gallery time_flow;
    private ListView goods_listview;
    /**
     * Holds the tab list from the first response; the Gallery adapter and selection listener read
     * and mutate its tabs in place.
     */
    private CrazyBuyInfo mFirstCrazyBuyInfo;
    /**
     * Replaced on every goods response, so only the latest tab's goods are kept.
     */
    private CrazyBuyInfo mSecondCrazyBuyInfo;
	private static final int INIT_SUCCESS = 0;
	private static final int SECOND_REQUEST = 1;
	private static final int FRESH_INFO = 2;
	/**
	 * Cleared by the first successful parse, so every later response is read as goods for a
	 * selected tab.
	 */
	private boolean isFirstRequest = true;
	private CrazyBuyTimeAdapter mCrazyBuyTimeAdapter;
	private CrazyBuyGoodsAdapter mCrazyBuyGoodsAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crazy_buy);
        initView();
        // An empty id means no "id" parameter is sent and the loading dialog is shown; this is the
        // tab-list request.
        initData("");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the one-second FRESH_INFO posts so the task no longer sends to this activity's
        // handler.
        if (timer != null) {
            timer.cancel();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_iv:
            finish();
            break;

        default:
            break;
        }
    }

    private void initView() {
        mAllLy = (LinearLayout) findViewById(R.id.all_ly);
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        time_flow = (Gallery) findViewById(R.id.time_flow);
        goods_listview = (ListView) findViewById(R.id.goods_listview);
        mBackIv.setOnClickListener(this);
        time_flow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clears every tab's is_cur flag before setting the chosen one, so the time
                // adapter sees exactly one current tab.
                for(int i = 0; i < mFirstCrazyBuyInfo.getLimit().getTabs().size(); i++){
                    mFirstCrazyBuyInfo.getLimit().getTabs().get(i).setIs_cur(0);
                }
                mFirstCrazyBuyInfo.getLimit().getTabs().get(position).setIs_cur(1);
                mCrazyBuyTimeAdapter.notifyDataSetChanged();
                // Each selection starts a new goods request; the non-empty id skips the wait
                // dialog, and isFirstRequest is already false, so the reply goes to
                // SECOND_REQUEST.
                initData(String.valueOf(mFirstCrazyBuyInfo.getLimit().getTabs().get(position).getId()));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
        });
    }
    /**
     * Created on the main thread, so the messages posted from the HTTP callbacks and from the
     * timer thread are handled where views may be touched.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case INIT_SUCCESS:
                mAllLy.setVisibility(View.VISIBLE);
                mCrazyBuyTimeAdapter = new CrazyBuyTimeAdapter(context, mFirstCrazyBuyInfo.getLimit().getTabs());
                time_flow.setAdapter(mCrazyBuyTimeAdapter);
                // Starts at the first tab the server marked current, falling back to 0; for
                // example, tabs with is_cur 0,1,0 give position 1, and all zeros give 0.
                int position = 0;
                for(int i = 0; i < mFirstCrazyBuyInfo.getLimit().getTabs().size(); i++){
                    if(mFirstCrazyBuyInfo.getLimit().getTabs().get(i).getIs_cur() == 1){
                        position = i;
                        break;
                    }
                }
                // Selecting the tab makes the Gallery report it to the listener set in initView,
                // which is what sends the first goods request.
                time_flow.setSelection(position);
                break;

            case SECOND_REQUEST:
                // A fresh adapter is built for each goods response instead of updating the old
                // one.
                mCrazyBuyGoodsAdapter = new CrazyBuyGoodsAdapter(context, mSecondCrazyBuyInfo.getLimit().getList());
                goods_listview.setAdapter(mCrazyBuyGoodsAdapter);
                try {
                    // A TimerTask can be scheduled only once, so the timer is created on the first
                    // goods response and kept afterwards, even when the user switches tabs, until
                    // onDestroy cancels it.
                    if (timer == null) {
                        // true makes the timer thread a daemon, so it does not keep the process
                        // alive.
                        timer = new Timer(true);
                        timer.schedule(task, 1000, 1000); // 延时1000ms后执行，1000ms执行一次
                    }
                } catch (Exception e) {
                    LogUtil.showToast(e.toString());
                }
                break;
            case FRESH_INFO:

                break;
            default:
                break;
            }

        };
    };
    
    /**
     * Runs on the timer thread and only posts FRESH_INFO, leaving any view work to the handler.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message(); 
            message.what = FRESH_INFO; 
            handler.sendMessage(message);
        }
    };
    /**
     * Called with "" once for the tab list and with a tab id for goods; the reply is routed by
     * isFirstRequest, not by id.
     */
    private void initData(String id) {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                if(!id.isEmpty()){
                    requestParams.put("id", id);
                }else{
                    DialogUtil.showHubWaitDialog(context, "加载中...");
                }
                // The user id and token from MemberUtil are set as headers on the application-wide
                // client before each request.
                QushanApplication.client.addHeader("User-ID",
		        		MemberUtil.getMemberInfo(context).getUserId().isEmpty()?"":MemberUtil.getMemberInfo(context).getUserId());
		        QushanApplication.client.addHeader("Authorization",
		        		MemberUtil.getMemberInfo(context).getToken().isEmpty()?"":MemberUtil.getMemberInfo(context).getToken());
                QushanApplication.client.get(context, "https://api.example/Home/limit_time_purchase", requestParams,
                        new AsyncHttpResponseHandler() {

                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                try {
                                    JSONObject obj = new JSONObject(content);
                                    // Any body with a "message" key is shown as an error text and
                                    // is not parsed. It closes the tab-list request's dialog too.
                                    if (obj.has("message")) {
                                        DialogUtil.hideHubWaitDialog();
                                        LogUtil.showToast(obj.getString("message"));
                                    } else {
                                        // The wait dialog is only shown for the empty-id call, so
                                        // only this first branch needs to hide it.
                                        if(isFirstRequest){
                                            DialogUtil.hideHubWaitDialog();
                                            isFirstRequest = false;  
                                            mFirstCrazyBuyInfo = GsonUtil.stringToClass(CrazyBuyInfo.class,content);
                                            handler.obtainMessage(INIT_SUCCESS).sendToTarget();
                                        }else{
                                            mSecondCrazyBuyInfo = GsonUtil.stringToClass(CrazyBuyInfo.class,content);
                                            handler.obtainMessage(SECOND_REQUEST).sendToTarget();
                                        }
                                    }
                                } catch (Exception e) {
                                    // A body that fails to parse or map is dropped silently after
                                    // closing any open dialog.
                                    DialogUtil.hideHubWaitDialog();
                                }
                            };

                            @Override
                            public void onFailure(Throwable error) {
                                super.onFailure(error);
                                // A failed request only closes the dialog; no message is posted,
                                // so the screen keeps its previous state.
                                DialogUtil.hideHubWaitDialog();
                            }
                        });
            } else {
                // Without a connection no request is made and the layout stays hidden.
                LogUtil.showTost(R.string.http_no_net);
            }
        } catch (Exception e) {
            LogUtil.showTost(e.toString());
        }
    }
}
