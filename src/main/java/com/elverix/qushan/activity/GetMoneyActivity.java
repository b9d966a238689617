/*
 * Loads the 露珠 balance, check-in state, task boxes and price-guess items with one GET, then fills
 * the screen through the handler's INIT_SUCCESS case so views are set on the main thread. The
 * check-in button posts a check-in, shows the returned reward in a dialog and reloads everything
 * with the same GET. The handler is also handed to GuessPriceAdapter and MainQiandaoDialog, so
 * they can send messages back to this screen.
 */
package com.elverix.qushan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.GetMoneyAdapter;
import com.elverix.qushan.adapter.GuessPriceAdapter;
import com.elverix.qushan.info.mainGetMoney.GetMoneyInfo;
import com.elverix.qushan.info.mainGetMoney.GuessPrice;
import com.elverix.qushan.info.mainGetMoney.QiandaoInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.view.ListViewForScrollView;
import com.elverix.qushan.view.dialog.MainQiandaoDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 赚露珠: 当前露珠, 签到, 任务列表和猜价
 */
public class GetMoneyActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackIv;
    private TextView mMemberCreditTv;
    private TextView mCheckinStateTv;
    private Button mCheckinBt;
    private ListViewForScrollView mBoxListview;
    private ListViewForScrollView mGuessListview;
    /**
     * Null until the first load succeeds; replaced as a whole on every reload, including the one
     * after check-in.
     */
    private GetMoneyInfo mGetMoneyInfo;

    public static final int INIT_SUCCESS = 1;
    /**
     * WaterLuzhuDialog 的"查看露珠"
     */
    public static final int LOOK_LUZHU = 3;
    /**
     * GuessPriceAdapter 猜中后加露珠, arg1 为数量
     */
    public static final int ADD_LUZHU = 4;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_SUCCESS:
                    setView();
                    break;
                case ADD_LUZHU:
                    // Credit is kept as a string, so it is parsed, summed and stored back: "120"
                    // plus an arg1 of 5 becomes "125".
                    mGetMoneyInfo.setMember_credit(String.valueOf(Integer.valueOf(mGetMoneyInfo.getMember_credit()) + msg.arg1));
                    mMemberCreditTv.setText(mGetMoneyInfo.getMember_credit());
                    break;
                case LOOK_LUZHU:
                    // Passes the balance as currently shown, including any ADD_LUZHU increments
                    // since the last load.
                    Intent intent = new Intent(context, MyPointActivity.class);
                    intent.putExtra("point_value", mGetMoneyInfo.getMember_credit());
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * getData is started last, after every view is found, because its result is written into those
     * views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_money);
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mMemberCreditTv = (TextView) findViewById(R.id.member_credit_tv);
        mCheckinStateTv = (TextView) findViewById(R.id.checkin_state_tv);
        mCheckinBt = (Button) findViewById(R.id.checkin_bt);
        mBoxListview = (ListViewForScrollView) findViewById(R.id.box_listview);
        mGuessListview = (ListViewForScrollView) findViewById(R.id.guess_listview);
        mBackIv.setOnClickListener(this);
        mCheckinBt.setOnClickListener(this);
        findViewById(R.id.get_coupon_tv).setOnClickListener(this);
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.checkin_bt:
                checkin();
                break;
            case R.id.get_coupon_tv:
                startActivity(new Intent(context, GetCouponActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Only reached through INIT_SUCCESS, after mGetMoneyInfo has been set.
     */
    private void setView() {
        mMemberCreditTv.setText(mGetMoneyInfo.getMember_credit());
        // is_checkin equal to 1 means today's check-in is done: the button is disabled and
        // tomorrow's reward is shown; any other value leaves it enabled with today's reward.
        if (mGetMoneyInfo.getIs_checkin() == 1) {
            mCheckinBt.setText("已签到");
            mCheckinBt.setEnabled(false);
            mCheckinStateTv.setText("已连续签到" + mGetMoneyInfo.getDays() + "天, 今日获得" + mGetMoneyInfo.getToday_credit()
                    + "露珠, 明日签到可得" + mGetMoneyInfo.getTomorrow_credit() + "露珠");
        } else {
            mCheckinBt.setText("签到");
            mCheckinBt.setEnabled(true);
            mCheckinStateTv.setText("已连续签到" + mGetMoneyInfo.getDays() + "天, 今日签到可得" + mGetMoneyInfo.getToday_credit() + "露珠");
        }
        // A fresh adapter on each load, so a reload after check-in redraws both lists from the new
        // data.
        mBoxListview.setAdapter(new GetMoneyAdapter(context, mGetMoneyInfo.getBox()));
        // guess_new 的元素是 GuessPrice 的子类
        List<GuessPrice> guessList = new ArrayList<GuessPrice>();
        // A missing guess_new gives an empty list, so the adapter never receives null.
        if (mGetMoneyInfo.getGuess_new() != null) {
            guessList.addAll(mGetMoneyInfo.getGuess_new());
        }
        mGuessListview.setAdapter(new GuessPriceAdapter(context, guessList, handler));
    }

    private void getData() {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams params = new RequestParams();
                // Headers are added to the shared static client just before each request, so it
                // carries the current member's id and token.
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                // Every path through the callbacks hides the wait dialog: success, a parse error
                // or a network failure.
                QushanApplication.client.get(context, "https://api.shop.example/Gifts", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // A body with a message key is treated as an error whose text is
                            // toasted; any other body is parsed as GetMoneyInfo.
                            if (obj.has("message")) {
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                mGetMoneyInfo = GsonUtil.stringToClass(GetMoneyInfo.class, content);
                                // Views are not touched here; INIT_SUCCESS defers setView to the
                                // handler.
                                handler.obtainMessage(INIT_SUCCESS).sendToTarget();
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
                // Without a connection no request is sent and only a toast appears.
                LogUtil.showTost(R.string.http_no_net);
            }
        } catch (Exception error) {
            // Catches exceptions thrown while building the request and toasts their text.
            LogUtil.showTost(error.toString());
        }
    }

    /**
     * 签到成功后显示签到弹窗并重新加载
     */
    private void checkin() {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams params = new RequestParams();
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                // POST with empty params; the response is read the same way as in getData, with a
                // message key meaning an error.
                QushanApplication.client.post(context, "https://api.shop.example/Gifts/checkin", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            if (obj.has("message")) {
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                QiandaoInfo mQiandaoInfo = GsonUtil.stringToClass(QiandaoInfo.class, content);
                                // The dialog gets the handler so it can message this screen;
                                // tapping outside does not close it.
                                MainQiandaoDialog mMainQiandaoDialog = new MainQiandaoDialog(context, mQiandaoInfo, handler);
                                mMainQiandaoDialog.setCanceledOnTouchOutside(false);
                                mMainQiandaoDialog.show();
                                // The reload refreshes the balance and check-in state, and shows
                                // its own wait dialog while it runs.
                                getData();
                            }
                        } catch (Exception error) {
                            // A parse failure hides the dialog and shows nothing else, leaving the
                            // screen as it was.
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
}
