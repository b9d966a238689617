/*
 * Drives the account screen: it loads the member's profile, balances and per-status order counts
 * from the server and shows them, opens the matching screen for each tapped entry, and shares an
 * invite page to WeChat. Data flows from initPersonal's HTTP reply into mPersonalInfo, then
 * through a handler message to initView, which fills the views; the reload runs on every onResume
 * and whenever a FRESH_CONTENT broadcast arrives. Sharing is a chain of handler messages: the
 * share dialog posts the chosen target, ShareWeixin registers with WeChat, sendReq downloads the
 * thumbnail on a worker thread, and the SHARE_WEIXIN case builds and sends the request. Invite
 * data is fetched on each view creation into the static mShareInfo, and ShareWeixin and the
 * SHARE_WEIXIN case fall back to defaults while it is still null.
 */
package com.elverix.qushan.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.activity.DieticianActivity;
import com.elverix.qushan.activity.GetMoneyActivity;
import com.elverix.qushan.activity.HtmlWebViewActivity;
import com.elverix.qushan.activity.LuzhuShopActivity;
import com.elverix.qushan.activity.MyAccountMoneyActivity;
import com.elverix.qushan.activity.MyCheckOrderListActivity;
import com.elverix.qushan.activity.MyCollectActivity;
import com.elverix.qushan.activity.MyCouponActivity;
import com.elverix.qushan.activity.MyLookRecordActivity;
import com.elverix.qushan.activity.MyOrderListActivity;
import com.elverix.qushan.activity.MyPointActivity;
import com.elverix.qushan.activity.MyWorkActivity;
import com.elverix.qushan.activity.PersonalMessageActivity;
import com.elverix.qushan.activity.SettingActivity;
import com.elverix.qushan.constant.UrlConstant;
import com.elverix.qushan.info.goodsDetail.ShareInfo;
import com.elverix.qushan.info.personal.PersonalInfo;
import com.elverix.qushan.util.Bimp;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.view.CircalImageView;
import com.elverix.qushan.view.dialog.GoodsShareDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class PersonalFragment extends Fragment implements View.OnClickListener {

    /**
     * Message codes for the shared handler; each value is distinct (0, 1, 3, 6), so the switch in
     * handleMessage can tell apart reload, view fill, dialog choice and thumbnail-ready messages,
     * including those posted by GoodsShareDialog.
     */
    public static final int FRESH_CONTENT_CODE = 1;
    public static final int INIT_REQUEST_SUCCESS = 0;
    public static final int SHARE_WEIXIN = 3;
    public static final int DIALOG_SHARE_SUCCESS = 6;
    /**
     * Broadcast action that makes this fragment reload the profile; any component sending an
     * Intent with this action triggers initPersonal through the receiver below.
     */
    public static final String FRESH_CONTENT = "fresh_content";

    /**
     * Host activity cached in onCreate; used as the context for every Intent, HTTP request, dialog
     * and WeChat API call in this class.
     */
    private Context context;
    private RelativeLayout mMyCollectRl;
    private RelativeLayout mMyRecordRl;
    private RelativeLayout mMyWorksRl;
    private TextView mLookAllOrderTv;
    private RelativeLayout mCheckOrderRl;
    private RelativeLayout mSettingRl;
    private TextView mUserLevelTv;
    private TextView mUserMobileTv;
    private CircalImageView mPersonalHeadIv;
    /**
     * Set only by a successful initPersonal reply; initView and the point and money click cases
     * read it without a null check, so they rely on at least one load having finished.
     */
    private PersonalInfo mPersonalInfo;
    private RelativeLayout mMessageRl;
    private LinearLayout mPointLy;
    private TextView mPointValueTv;
    private LinearLayout mMoneyLy;
    private TextView mMoneyValueTv;
    private LinearLayout mCouponLy;
    private TextView mCouponValueTv;
    private LinearLayout mPersonalMessageLy;
    private LinearLayout mExperienceLy;
    private RelativeLayout mGetCouponRl;
    private RelativeLayout mLuzhuShopRl;
    private RelativeLayout mPersonalServiceRl;
    /**
     * Replaced by a new dialog on each share tap; it receives the handler so it can post
     * DIALOG_SHARE_SUCCESS back here.
     */
    private GoodsShareDialog mGoodsShareDialog;
    private RelativeLayout mOfferRewardsRl;
    private RelativeLayout mMemberRightsRl;
    private TextView mNumNoPayTv;
    private TextView mNumWaitShipmentsTv;
    private TextView mNumWaitGetTv;
    private TextView mNumWaitRefundTv;
    private RelativeLayout mMyDietitianRl;
    private ScrollView mAllScrollview;

    private FrameLayout mWaitPayFy;
    private FrameLayout mReadySendFl;
    private FrameLayout mWaitForgoodsFl;
    private FrameLayout mWaitRefundFl;
    /**
     * Static, so the invite data survives across instances of the fragment; filled by getShareInfo
     * and read by the share dialog, ShareWeixin and the SHARE_WEIXIN case.
     */
    private static ShareInfo mShareInfo;
      /*微信*/

    private static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
    /**
     * Static flag set by the DIALOG_SHARE_SUCCESS case before ShareWeixin runs: true for the
     * "pengyou" choice, which sends to the Timeline scene and uses the description as title; false
     * for "weixin", which sends to a chat session and uses the title.
     */
    private static boolean isWeiXinFriend = false;
    //IWXAPI是第三方app和微信通信的接口
    private static IWXAPI api;
    /*分享微信结束*/
    private Thread thread;


    /**
     * Caches the host activity before onCreateView runs, because the views, requests and intents
     * created later all use this context.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    /**
     * Inflates the layout, binds every view, routes all their clicks to onClick, registers the
     * FRESH_CONTENT receiver on the host activity and starts the invite-data request; the profile
     * itself is loaded later by onResume.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal, container, false);

        //绑定控件
        mAllScrollview = (ScrollView) view.findViewById(R.id.all_scrollview);
        mGetCouponRl = (RelativeLayout) view.findViewById(R.id.get_coupon_rl);
        mMyCollectRl = (RelativeLayout) view.findViewById(R.id.my_collect__rl);
        mMyRecordRl = (RelativeLayout) view.findViewById(R.id.my_record__rl);
        mMyWorksRl = (RelativeLayout) view.findViewById(R.id.my_works__rl);
        mLuzhuShopRl = (RelativeLayout) view.findViewById(R.id.luzhu_shop_rl);
        mMemberRightsRl = (RelativeLayout) view.findViewById(R.id.member_rights_rl);
        mPersonalServiceRl = (RelativeLayout) view.findViewById(R.id.personal_service_rl);
        mMyDietitianRl = (RelativeLayout) view.findViewById(R.id.my_dietitian_rl);
        mOfferRewardsRl = (RelativeLayout) view.findViewById(R.id.offer_rewards_rl);
        mCheckOrderRl = (RelativeLayout) view.findViewById(R.id.check_order_rl);
        mMessageRl = (RelativeLayout) view.findViewById(R.id.message_rl);
        mWaitPayFy = (FrameLayout) view.findViewById(R.id.wait_pay_ly);
        mReadySendFl = (FrameLayout) view.findViewById(R.id.ready_send_rl);
        mWaitForgoodsFl = (FrameLayout) view.findViewById(R.id.wait_forgoods_rl);
        mWaitRefundFl = (FrameLayout) view.findViewById(R.id.wait_refund_rl);
        mPointLy = (LinearLayout) view.findViewById(R.id.point_ly);
        mMoneyLy = (LinearLayout) view.findViewById(R.id.money_ly);
        mCouponLy = (LinearLayout) view.findViewById(R.id.coupon_ly);
        mPersonalMessageLy = (LinearLayout) view.findViewById(R.id.personal_message_ly);
        mExperienceLy = (LinearLayout) view.findViewById(R.id.experience_ly);
        mMoneyValueTv = (TextView) view.findViewById(R.id.money_value_tv);
        mPointValueTv = (TextView) view.findViewById(R.id.point_value_tv);
        mCouponValueTv = (TextView) view.findViewById(R.id.coupon_value_tv);
        mLookAllOrderTv = (TextView) view.findViewById(R.id.look_all_order_tv);
        mSettingRl = (RelativeLayout) view.findViewById(R.id.setting_rl);
        mUserLevelTv = (TextView) view.findViewById(R.id.user_level_tv);
        mUserMobileTv = (TextView) view.findViewById(R.id.user_mobile_tv);
        mPersonalHeadIv = (CircalImageView) view.findViewById(R.id.personal_head_iv);
        mNumNoPayTv = (TextView) view.findViewById(R.id.num_no_pay_tv);
        mNumWaitShipmentsTv = (TextView) view.findViewById(R.id.num_wait_shipments_tv);
        mNumWaitGetTv = (TextView) view.findViewById(R.id.num_wait_get_tv);
        mNumWaitRefundTv = (TextView) view.findViewById(R.id.num_wait_refund_tv);

        //注册监听
        mMyCollectRl.setOnClickListener(this);
        // Every listener is this fragment, so onClick must have a case for each of these view ids;
        // a view registered here without a matching case does nothing when tapped.
        mMyRecordRl.setOnClickListener(this);
        mMyWorksRl.setOnClickListener(this);
        mLookAllOrderTv.setOnClickListener(this);
        mSettingRl.setOnClickListener(this);
        mWaitPayFy.setOnClickListener(this);
        mReadySendFl.setOnClickListener(this);
        mWaitForgoodsFl.setOnClickListener(this);
        mWaitRefundFl.setOnClickListener(this);
        mPersonalHeadIv.setOnClickListener(this);
        mPointLy.setOnClickListener(this);
        mMoneyLy.setOnClickListener(this);
        mPersonalMessageLy.setOnClickListener(this);
        mGetCouponRl.setOnClickListener(this);
        mCouponLy.setOnClickListener(this);
        mLuzhuShopRl.setOnClickListener(this);
        mPersonalServiceRl.setOnClickListener(this);
        mMemberRightsRl.setOnClickListener(this);
        mOfferRewardsRl.setOnClickListener(this);
        mMyDietitianRl.setOnClickListener(this);
        mMessageRl.setOnClickListener(this);
        mCheckOrderRl.setOnClickListener(this);
        mExperienceLy.setOnClickListener(this);

        //注册广播
        IntentFilter filter = new IntentFilter();
        // The filter holds only FRESH_CONTENT, so the receiver sees no other action; it is
        // unregistered from the same activity in onDestroy.
        filter.addAction(FRESH_CONTENT);
        getActivity().registerReceiver(receiver, filter);
        // Fetched here rather than on resume, so invite data loads once per view creation and
        // stays in the static field between shares.
        getShareInfo();
        return view;
    }

    /**
     * Reloads the profile each time the fragment becomes active, so counts and balances changed in
     * the screens opened from onClick show up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        initPersonal();
    }

    /**
     * Dispatches on the tapped view's id; most cases just start an activity, while the order cases
     * pass an "order_status" filter and two cases open the share dialog instead.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.coupon_ly://///////////////////////优惠券
                intent = new Intent(context, MyCouponActivity.class);
                startActivity(intent);
                break;
            case R.id.personal_message_ly://////////////////////////个人信息
                intent = new Intent(context, PersonalMessageActivity.class);
                startActivity(intent);
                break;
            case R.id.personal_head_iv:
                intent = new Intent(context, PersonalMessageActivity.class);
                startActivity(intent);
                break;
            case R.id.point_ly://////////////////////////////积分
                intent = new Intent(context, MyPointActivity.class);
                // Reads the loaded profile's credit1 value as the point total; this needs
                // mPersonalInfo set by an earlier successful initPersonal.
                intent.putExtra("point_value", mPersonalInfo.getMember().getCredit1());
                startActivity(intent);
                break;
            case R.id.luzhu_shop_rl://////////////////////////////卤煮店
                intent = new Intent(context, LuzhuShopActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_rl://////////////////////////////设置
                intent = new Intent(context, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.message_rl://////////////////////////分享
                // Opens the share dialog with the current invite data, which may still be null if
                // getShareInfo has not returned; the chosen target comes back as a
                // DIALOG_SHARE_SUCCESS message on the handler.
                mGoodsShareDialog = new GoodsShareDialog(context, mShareInfo, handler);
                mGoodsShareDialog.setCanceledOnTouchOutside(false);
                mGoodsShareDialog.show();
                break;
            case R.id.look_all_order_tv://////////////////////////////全部订单
                intent = new Intent(context, MyOrderListActivity.class);
                // An empty status selects all orders; the other order cases pass "0" for unpaid,
                // "1" for awaiting shipment, "2" for awaiting receipt and "4" for refunds,
                // matching the labels beside each case.
                intent.putExtra("order_status", "");
                startActivity(intent);
                break;
            case R.id.wait_pay_ly://////////////////////////////待付款
                intent = new Intent(context, MyOrderListActivity.class);
                intent.putExtra("order_status", "0");
                startActivity(intent);
                break;
            case R.id.wait_forgoods_rl://////////////////////////////待收货
                intent = new Intent(context, MyOrderListActivity.class);
                intent.putExtra("order_status", "2");
                startActivity(intent);
                break;
            case R.id.ready_send_rl://////////////////////////////待发货
                intent = new Intent(context, MyOrderListActivity.class);
                intent.putExtra("order_status", "1");
                startActivity(intent);
                break;
            case R.id.wait_refund_rl://////////////////////////////退货中
                intent = new Intent(context, MyOrderListActivity.class);
                intent.putExtra("order_status", "4");
                startActivity(intent);
                break;
            case R.id.check_order_rl://////////////////////////////盘点单
                intent = new Intent(context, MyCheckOrderListActivity.class);
                intent.putExtra("order_status", "");
                startActivity(intent);
                break;
            case R.id.money_ly://////////////////////////////余额
                intent = new Intent(context, MyAccountMoneyActivity.class);
                // Passes balance (credit2), avatar, mobile and level name from the loaded profile
                // so the balance screen can show them without another request.
                intent.putExtra("account_money_value", mPersonalInfo.getMember().getCredit2());
                intent.putExtra("account_money_head", mPersonalInfo.getMember().getAvatar());
                intent.putExtra("account_money_mobile", mPersonalInfo.getMember().getMobile());
                intent.putExtra("account_money_grade", mPersonalInfo.getLevel().getLevelname());
                startActivity(intent);
                break;
            case R.id.experience_ly://////////////////////////////我的体验
                // No screen is opened for this entry; only LogUtil.showNotbuilding is called.
                LogUtil.showNotbuilding();
                break;
            case R.id.get_coupon_rl://////////////////////////////获取优惠券
                intent = new Intent(context, GetMoneyActivity.class);
                startActivity(intent);
                break;
            case R.id.offer_rewards_rl://////////////////////////////悬赏分享
                // Same share flow as the message_rl case, using the same dialog, invite data and
                // handler.
                mGoodsShareDialog = new GoodsShareDialog(context, mShareInfo, handler);
                mGoodsShareDialog.setCanceledOnTouchOutside(false);
                mGoodsShareDialog.show();
                break;
            case R.id.member_rights_rl://////////////////////////////会员权益
                intent = new Intent(context, HtmlWebViewActivity.class);
                // The web view screen receives the level-rule URL and a fixed title as extras
                // instead of a dedicated activity.
                intent.putExtra("html_string", UrlConstant.LEVEL_RULE_URL);
                intent.putExtra("html_title", "等级权益");
                startActivity(intent);
                break;
            case R.id.my_collect__rl://////////////////////////////我的收藏
                intent = new Intent(context, MyCollectActivity.class);
                startActivity(intent);
                break;
            case R.id.my_record__rl://////////////////////////////浏览记录
                intent = new Intent(context, MyLookRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.my_dietitian_rl://////////////////////////////私人营养顾问
                intent = new Intent(getActivity(), DieticianActivity.class);
                startActivity(intent);
                break;
            case R.id.my_works__rl://////////////////////////////我的作品
                intent = new Intent(context, MyWorkActivity.class);
                startActivity(intent);
                break;
            case R.id.personal_service_rl://////////////////////////////联系客服
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent intentPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-000-0000"));
                // The new-task flag lets the dialer start in its own task rather than on top of
                // this app's back stack.
                intentPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intentPhone);
                break;
        }
    }

    /**
     * Unregisters the receiver registered in onCreateView so the host activity no longer holds it
     * once the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Fills the screen from mPersonalInfo and reveals the scroll view, which stays hidden until
     * the first successful load; called only from the INIT_REQUEST_SUCCESS handler case.
     */
    private void initView() {
        mAllScrollview.setVisibility(View.VISIBLE);
        // Each order-count badge is shown with its count unless the count string is exactly "0";
        // for example "3" shows a badge reading 3, while "0" hides it. The comparison is on
        // strings, so a value such as "00" would still show.
        if (!mPersonalInfo.getOrder().getStatus0().equals("0")) {
            mNumNoPayTv.setText(mPersonalInfo.getOrder().getStatus0());
            mNumNoPayTv.setVisibility(View.VISIBLE);
        } else {
            mNumNoPayTv.setVisibility(View.GONE);
        }

        if (!mPersonalInfo.getOrder().getStatus1().equals("0")) {
            mNumWaitGetTv.setText(mPersonalInfo.getOrder().getStatus1());
            mNumWaitGetTv.setVisibility(View.VISIBLE);
        } else {
            mNumWaitGetTv.setVisibility(View.GONE);
        }

        if (!mPersonalInfo.getOrder().getStatus2().equals("0")) {
            mNumWaitShipmentsTv.setText(mPersonalInfo.getOrder().getStatus2());
            mNumWaitShipmentsTv.setVisibility(View.VISIBLE);
        } else {
            mNumWaitShipmentsTv.setVisibility(View.GONE);
        }

        if (!mPersonalInfo.getOrder().getStatus4().equals("0")) {
            mNumWaitRefundTv.setText(mPersonalInfo.getOrder().getStatus4());
            mNumWaitRefundTv.setVisibility(View.VISIBLE);
        } else {
            mNumWaitRefundTv.setVisibility(View.GONE);
        }

        mUserLevelTv.setText(mPersonalInfo.getLevel().getLevelname());
        mUserMobileTv.setText(mPersonalInfo.getMember().getMobile());
        mMoneyValueTv.setText(mPersonalInfo.getMember().getCredit2());
        mPointValueTv.setText(mPersonalInfo.getMember().getCredit1());
        mCouponValueTv.setText(mPersonalInfo.getCounts().getCouponcount());

        // An empty avatar URL skips loading, so the head view keeps whatever image it already
        // shows.
        if (!mPersonalInfo.getMember().getAvatar().isEmpty()) {
            QushanApplication.imageLoader.displayImage(mPersonalInfo.getMember().getAvatar(),
                    mPersonalHeadIv, QushanApplication.options);
        }

    }

    /**
     * Creates the WeChat API object, checks that the WeChat app is installed and registers the app
     * id; only then does it start the thumbnail download, using the invite image URL or an empty
     * string when no invite data has arrived.
     */
    private void ShareWeixin() {
        // The created API object is kept in the static field, because the SHARE_WEIXIN handler
        // case sends the request through it after the download finishes.
        api = WXAPIFactory.createWXAPI(context, APP_ID, false);
        // Each failure path ends with a toast and sends nothing: one when registration fails,
        // another when WeChat is not installed.
        if (api.isWXAppInstalled()) {
            boolean isRegisterSuccess = api.registerApp(APP_ID);
            if (isRegisterSuccess) {
                if (mShareInfo != null) {
                    sendReq(SHARE_WEIXIN, mShareInfo.getImg());
                } else {
                    sendReq(SHARE_WEIXIN, "");
                }
            } else {
                LogUtil.showTost("注册失败！");
            }
        } else {
            LogUtil.showTost("请先安装微信客户端！");
        }
    }

    //处理图片请求
    public void sendReq(int num, final String imageUrl) {
        // Copied into a final local so the anonymous Runnable can use it; the value becomes
        // message.what, and the only caller passes SHARE_WEIXIN.
        final int token = num;
        // The download runs off the UI thread because Bimp.returnBitMap fetches the image by URL;
        // the result goes back to the handler instead of touching views here.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The bitmap travels in the message bundle under the key "bitmap", which the
                // SHARE_WEIXIN case reads back with the same key.
                Bitmap bmp = Bimp.returnBitMap(imageUrl);
                Bundle bundle = new Bundle();
                Message message = new Message();
                bundle.putParcelable("bitmap", bmp);
                message.what = token;
                message.setData(bundle);
                // Posting to the handler moves the rest of the share onto the handler's thread,
                // where the WeChat request is built.
                handler.sendMessage(message);
            }
        });
        thread.start();
    }

    //广播接收器
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Turns a FRESH_CONTENT broadcast into a FRESH_CONTENT_CODE message, so the reload runs
        // through the same handler path as other events.
        @Override
        public void onReceive(Context mContext, Intent intent) {
            String action = intent.getAction();
            if (action.equals(FRESH_CONTENT)) {
                handler.obtainMessage(FRESH_CONTENT_CODE).sendToTarget();
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment; the download thread, the receiver, the HTTP callbacks and the share
     * dialog all post here to get work back onto that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Broadcast-driven reload; it issues the same request as onResume.
                case FRESH_CONTENT_CODE:
                    initPersonal();
                    break;
                // Posted by initPersonal after mPersonalInfo is parsed, so initView always runs
                // after the field is set.
                case INIT_REQUEST_SUCCESS:
                    initView();
                    break;

                case DIALOG_SHARE_SUCCESS:
                    // The share dialog is expected to put a String in obj: "weixin" selects a chat
                    // session and "pengyou" the Timeline; any other value sends nothing.
                    String mType = (String) msg.obj;
                    if (mType.equals("weixin")) { //微信好友
                        isWeiXinFriend = false;
                        ShareWeixin();
                    } else if (mType.equals("pengyou")) {  //朋友圈
                        isWeiXinFriend = true;
                        ShareWeixin();
                    }
                    break;
                case SHARE_WEIXIN:  //微信分享
                    // Thumbnail posted by sendReq's worker thread.
                    Bitmap bitmap = msg.getData().getParcelable("bitmap");  //得到Bitmap
                    String mUrl;
                    // Without invite data the request falls back to a fixed page URL, sets no
                    // title and uses a fixed description.
                    if (mShareInfo != null) {
                        mUrl = mShareInfo.getUrl();
                    } else {
                        mUrl = "https://api.shop.example";
                    }
                    //初始化一个WXWebpageObject对象
                    WXWebpageObject webpage = new WXWebpageObject();
                    // The shared message is a web page link, with title, description and thumbnail
                    // set below.
                    webpage.webpageUrl = mUrl;
                    //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
                    WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
                    // The title depends on the target: Timeline shares (flag true) use the invite
                    // description, chat shares use the invite title.
                    if (mShareInfo == null) {
                        // 没有分享信息时不设置标题
                    } else if (isWeiXinFriend) {
                        mediaMessage.title = mShareInfo.getDesc();
                    } else {
                        mediaMessage.title = mShareInfo.getTitle();   //发送到朋友
                    }
                    // The description is the invite description when available, otherwise the
                    // fixed text "取膳".
                    mediaMessage.description = mShareInfo != null ? mShareInfo.getDesc() : "取膳";
                    //设置缩略图
                    mediaMessage.thumbData = Bimp.getBitmapBytes(bitmap, false);

                    //构造一个Req
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // Current time in milliseconds as the transaction id, so requests sent at
                    // different moments carry different ids.
                    req.transaction = String.valueOf(System.currentTimeMillis()); //transaction字段用于唯一标识一个请求
                    req.message = mediaMessage;
                    // The flag set in the DIALOG_SHARE_SUCCESS case picks the target scene: true
                    // gives WXSceneTimeline, false gives WXSceneSession.
                    if (isWeiXinFriend) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;    // SendMessageToWX.Req.WXSceneSession是分享到好友会话；WXSceneTimeline是分享到朋友圈；WXSceneFavorite是添加到微信收藏

                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }
                    //调用api接口发送数据到微信
                    api.sendReq(req);
                    break;

            }
        }
    };

    /**
     * Loads the member profile and order counts, parses the body into mPersonalInfo and hands off
     * to initView through the handler; with no network it only shows a toast, and any exception
     * thrown while starting the request is shown as a toast.
     */
    private void initPersonal() {
        try {
            if (HttpUtil.haveInternet(context)) {
                // User-ID and Authorization headers come from the stored member info and are added
                // to the shared application client, so they also apply to its later requests.
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil
                        .getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil
                        .getMemberInfo(context).getToken());

                // A wait dialog covers the load; both the success path, including its parse-error
                // catch, and onFailure hide it.
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.get(context, "https://api.shop.example/Member/", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // A reply that contains a "status" key is treated as an error and its
                            // "message" is toasted; any other body is parsed as the profile.
                            if (obj.has("status")) {
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                mPersonalInfo = GsonUtil.stringToClass(PersonalInfo.class, content);
                                // View updates are posted through the handler instead of being
                                // done here, keeping the INIT_REQUEST_SUCCESS case as the one path
                                // that calls initView.
                                handler.obtainMessage(INIT_REQUEST_SUCCESS).sendToTarget();
                            }
                        } catch (Exception e) {
                            // A body that is not valid JSON or fails to parse only hides the
                            // dialog, leaving the previous profile and view state unchanged.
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
            // Covers exceptions raised before the request starts, such as while reading member
            // info, by showing the exception text.
            LogUtil.showTost(error.toString());
        }
    }

    /**
     * Fetches the invite data used for sharing and stores it in the static mShareInfo; it uses the
     * same header setup and wait dialog as initPersonal.
     */
    private void getShareInfo() {
        try {
            if (HttpUtil.haveInternet(context)) {
                // Empty parameter set; the request sends only the shared headers.
                RequestParams requestParams = new RequestParams();
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil
                        .getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil
                        .getMemberInfo(context).getToken());

                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.get(context, "https://api.shop.example/Util/invite", requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // Unlike the profile request, this one treats a "message" key as the
                            // error signal, toasts it and leaves mShareInfo as it was.
                            if (obj.has("message")) {
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                // Replaces the static invite data, so later shares use the new
                                // URL, title, description and image.
                                mShareInfo = GsonUtil.stringToClass(ShareInfo.class, content);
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
}
