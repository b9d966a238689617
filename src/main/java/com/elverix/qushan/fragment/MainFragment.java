/*
 * Builds the app's home screen. It fetches the home payload, parses it into MainFragmentInfo and
 * fills a looping top banner, a cover-flow strip, a scrolling notice bar, a limited-time purchase
 * countdown, three tiles, a wide advert, a second pager, a specials list and a recommended goods
 * grid. HTTP callbacks, the worker thread and the countdown view report back through one Handler,
 * which routes by message code: INIT_SUCCESS fills the views, TIMER_FINISH reloads the data, and
 * the two share codes drive a WeChat share. Taps open other screens, some only for a logged-in
 * member and otherwise the login screen. For a logged-in member, creating the view also loads
 * invite share data and posts a check-in request whose result opens a dialog.
 */
package com.elverix.qushan.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.activity.CrazyBuyGoodsActivity;
import com.elverix.qushan.activity.DieticianActivity;
import com.elverix.qushan.activity.GetMoneyActivity;
import com.elverix.qushan.activity.LoginActivity;
import com.elverix.qushan.activity.LuzhuShopActivity;
import com.elverix.qushan.activity.RechargeActivity;
import com.elverix.qushan.activity.RecommendGoodsActivity;
import com.elverix.qushan.activity.SaleGoodsActivity;
import com.elverix.qushan.activity.SearchGoodsActivity;
import com.elverix.qushan.activity.ShowWorkActivity;
import com.elverix.qushan.adapter.CoverFlowImageAdapter;
import com.elverix.qushan.adapter.ImagePagerAdapter;
import com.elverix.qushan.adapter.MainRecommandGoodsAdapter;
import com.elverix.qushan.adapter.MainSpecialAdapter;
import com.elverix.qushan.info.goodsDetail.ShareInfo;
import com.elverix.qushan.info.mainFragment.AdvsInfo;
import com.elverix.qushan.info.mainFragment.MainFragmentInfo;
import com.elverix.qushan.info.mainGetMoney.QiandaoInfo;
import com.elverix.qushan.util.BannerUtil;
import com.elverix.qushan.util.Bimp;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.util.TimeUtil;
import com.elverix.qushan.util.ViewHelpUtil;
import com.elverix.qushan.view.ListViewForScrollView;
import com.elverix.qushan.view.MyCoverFlow;
import com.elverix.qushan.view.MyGridView;
import com.elverix.qushan.view.MyGunDong;
import com.elverix.qushan.view.MyViewPager;
import com.elverix.qushan.view.RushBuyCountDownTimerView;
import com.elverix.qushan.view.ViewPagerExtend;
import com.elverix.qushan.view.dialog.GoodsShareDialog;
import com.elverix.qushan.view.dialog.MainQiandaoDialog;
import com.elverix.qushan.view.pulltorefreshview.MainPullToRefreshLayout;
import com.elverix.qushan.view.pulltorefreshview.PullableScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnClickListener so that a single switch in onClick serves every view registered in
 * onCreateView.
 */
public class MainFragment extends Fragment implements View.OnClickListener {
    private MainPullToRefreshLayout refreshableView;
    private MyGridView mGoodsGridview;
    private RelativeLayout mGoodsTypeRl;
    private RelativeLayout mNewGoodsRl;
    private LinearLayout mIndicatorLy;
    private LinearLayout mActivityIndicator;
    private LinearLayout mWillStartLy;
    private RushBuyCountDownTimerView mTimerView;
    private TextView mNextHintTv;
    private TextView mWillStartTv;
    private TextView mWillStartHintTv;
    private ListViewForScrollView mSpecialsListview;
    private ImageView mMessageIv;
    private PullableScrollView scrollviewAll;
    private LinearLayout mAllLinearLayout;
    private ViewPagerExtend mMainViewPager;

    private RelativeLayout mActivityCheapRl;
    private RelativeLayout mLimitRl;
    private RelativeLayout mMainCrazyBuyRl;
    private RelativeLayout mLuzhuShopRl;
    private RelativeLayout mRechangeMemberRl;
    private RelativeLayout mRecommendGoodsRl;
    private RelativeLayout mGetMoneyRl;
    private RelativeLayout mDieticianRl;
    private RelativeLayout mActivityShowRl;
    private MyViewPager mActivityPager;
    private MyCoverFlow mMainCoverFlow;
    private RelativeLayout notice_rl;
    private MyGunDong mNoticeLy;
    private TextView mSearchTv;
    private TextView timer_hint_tv;
    private ImageView mLimitIv, mOneMagicSquareIv, mTwoMagicSquareIv, mThreeMagicSquareIv, mTwoAdvIv;

    private boolean running = true;
    private int count = 0;
    /**
     * Holds the most recent image download thread started by sendReq; each share replaces it.
     */
    private Thread thread;
    /**
     * Notice titles copied out of the home payload; setView rebuilds the list on each load.
     */
    private List<String> newsList = new ArrayList<String>();
    private ImagePagerAdapter imagePagerAdapter;
    private Context context;
    /**
     * 底部小圆点图片
     */
    private ImageView[] imageViews, adv3ImageViews;
    private int position = 0;
    /**
     * Index of the top banner page last selected. It indexes bannerTopList, which repeats the
     * adverts, so the matching dot is found by taking it modulo the advert count.
     */
    private int pageIndex = 0;
    /**
     * Stays null until the first successful home request. setView, the banner listener and the
     * tile click cases all read it, so they depend on that request having completed.
     */
    private MainFragmentInfo mMainFragmentInfo;
    private CoverFlowImageAdapter mMainHorizontalImgAdapter;
    /**
     * Holds the adverts repeated back to back so the top pager can scroll past either end. setView
     * starts it with two copies, and onPageSelected adds another copy whenever the first or last
     * page is reached.
     */
    private List<AdvsInfo> bannerTopList = new ArrayList<AdvsInfo>();
    /**
     * Page index of the lower pager, kept so that only its dot is shown as selected.
     */
    private int adv3Index = 0;

    /**
     * Message codes that handleMessage switches on. The countdown view and both dialogs are given
     * this handler, so these values must stay in step with whatever they post.
     */
    public static final int TIMER_FINISH = 1;

    public static final int COVERFLOW_SUCCESS = 2;

    public static final int SHARE_WEIXIN = 3;

    public static final int INIT_SUCCESS = 4;

    public static final int DIALOG_SHARE_SUCCESS = 6;
    /***
     * 微信朋友圈的标识
     */
    private static boolean isWeiXinFriend = false;
    private GoodsShareDialog mGoodsShareDialog;
    /*** IWXAPI 是第三方app和微信通信的openapi接口 */
    private static IWXAPI api;
    /**
     * Filled by getShareInfo, which runs only for a logged-in member. While it is null, a share
     * uses a fixed URL and description and an empty image URL.
     */
    private static ShareInfo mShareInfo;
    /**
     * Check-in result dialog, created in checkin only when the response carries no "message" key.
     */
    private MainQiandaoDialog mMainQiandaoDialog;

    /**
     * Built without an explicit Looper, so it runs messages on the thread that created the
     * fragment, which is the main thread in normal use. The download thread in sendReq and the
     * HTTP callbacks route their results through it before touching views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case TIMER_FINISH:
                    initMain();
                    break;
                case INIT_SUCCESS:
                    setView();
                    break;
                case SHARE_WEIXIN:
                    // sendReq downloaded this bitmap off the main thread and put it in the message
                    // bundle under the key "bitmap".
                    Bitmap bmp = msg.getData().getParcelable("bitmap");
                    String url;
                    // Fallback link used when share info has not loaded yet.
                    if (mShareInfo != null)
                        url = mShareInfo.getUrl();
                    else
                        url = "https://api.shop.example";
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
                    // A timeline share uses the description as its title and a chat share uses the
                    // title. With no share info, the title is left unset.
                    if (mShareInfo != null) {
                        if (isWeiXinFriend)
                            mediaMessage.title = mShareInfo.getDesc();
                        else
                            mediaMessage.title = mShareInfo.getTitle();
                    }
                    mediaMessage.description = (mShareInfo != null) ? mShareInfo.getDesc() : "取膳";
                    // Thumbnail bytes come from the downloaded image.
                    mediaMessage.thumbData = Bimp.getBitmapBytes(bmp, false);
                    //构建一个请求
                    SendMessageToWX.Req req = new SendMessageToWX.Req();

                    // The current time in milliseconds, as a string, gives this request a
                    // transaction id that differs from an earlier one unless both fall in the same
                    // millisecond.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = mediaMessage;
                    // The same flag that picked the title also picks the scene: timeline for
                    // isWeiXinFriend, otherwise a chat session.
                    if (isWeiXinFriend) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }
                    //调用api接口发送数据到微信
                    api.sendReq(req);
                    break;
                case DIALOG_SHARE_SUCCESS:
                    // obj is cast to String and compared. "weixin" shares to a chat and "pengyou"
                    // shares to the timeline; any other value does nothing. The flag must be set
                    // before ShareWeixin, because the handler reads it only later, when the image
                    // arrives.
                    String shareTarget = (String) msg.obj;
                    if (shareTarget.equals("weixin")) {
                        isWeiXinFriend = false;
                        ShareWeixin();
                    } else if (shareTarget.equals("pengyou")) {
                        isWeiXinFriend = true;
                        ShareWeixin();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The attaching activity is kept as the context for every network call, dialog and toast
        // in this class.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view
        // itself.
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        refreshableView = (MainPullToRefreshLayout) v.findViewById(R.id.refreshableView);
        mAllLinearLayout = (LinearLayout) v.findViewById(R.id.all_ly);
        mIndicatorLy = (LinearLayout) v.findViewById(R.id.ll_indicator);
        mActivityIndicator = (LinearLayout) v.findViewById(R.id.activity_indicator);
        mWillStartLy = (LinearLayout) v.findViewById(R.id.will_start_ly);
        mActivityCheapRl = (RelativeLayout) v.findViewById(R.id.activity_cheap_rl);
        mMainCrazyBuyRl = (RelativeLayout) v.findViewById(R.id.main_crazy_buy_rl);
        mLuzhuShopRl = (RelativeLayout) v.findViewById(R.id.luzhu_shop_rl);
        mRechangeMemberRl = (RelativeLayout) v.findViewById(R.id.rechange_member_rl);
        mGoodsTypeRl = (RelativeLayout) v.findViewById(R.id.goods_type_rl);
        mNewGoodsRl = (RelativeLayout) v.findViewById(R.id.new_goods_rl);
        mRecommendGoodsRl = (RelativeLayout) v.findViewById(R.id.recommend_goods_rl);
        mGetMoneyRl = (RelativeLayout) v.findViewById(R.id.get_money_rl);
        mDieticianRl = (RelativeLayout) v.findViewById(R.id.dietician_rl);
        mActivityShowRl = (RelativeLayout) v.findViewById(R.id.activity_show_rl);

        mLimitRl = (RelativeLayout) v.findViewById(R.id.limit_rl);
        notice_rl = (RelativeLayout) v.findViewById(R.id.notice_rl);

        mSearchTv = (TextView) v.findViewById(R.id.search_tv);
        mNextHintTv = (TextView) v.findViewById(R.id.next_hint_tv);
        mWillStartTv = (TextView) v.findViewById(R.id.will_start_tv);
        timer_hint_tv = (TextView) v.findViewById(R.id.timer_hint_tv);
        mWillStartHintTv = (TextView) v.findViewById(R.id.will_start_hint_tv);
        mNoticeLy = (MyGunDong) v.findViewById(R.id.notice_ly);
        scrollviewAll = (PullableScrollView) v.findViewById(R.id.scrollview);
        mMainViewPager = (ViewPagerExtend) v.findViewById(R.id.vp_main);
        mActivityPager = (MyViewPager) v.findViewById(R.id.activity_pager);
        mMainCoverFlow = (MyCoverFlow) v.findViewById(R.id.main_horizontalListView);
        mGoodsGridview = (MyGridView) v.findViewById(R.id.goods_gridview);
        mTimerView = (RushBuyCountDownTimerView) v.findViewById(R.id.timerView);
        // The timer posts TIMER_FINISH here when it runs out.
        mTimerView.setHandler(handler);
        mSpecialsListview = (ListViewForScrollView) v.findViewById(R.id.specials_listview);
        mMessageIv = (ImageView) v.findViewById(R.id.message_iv);
        mLimitIv = (ImageView) v.findViewById(R.id.limit_iv);
        mTwoAdvIv = (ImageView) v.findViewById(R.id.two_adv_iv);

        mOneMagicSquareIv = (ImageView) v.findViewById(R.id.one_magic_square_iv);
        mTwoMagicSquareIv = (ImageView) v.findViewById(R.id.two_magic_square_iv);
        mThreeMagicSquareIv = (ImageView) v.findViewById(R.id.three_magic_square_iv);

        // All these views share this fragment's onClick, which tells them apart by view id.
        mSearchTv.setOnClickListener(this);
        mTwoMagicSquareIv.setOnClickListener(this);
        mActivityCheapRl.setOnClickListener(this);

        mMainCrazyBuyRl.setOnClickListener(this);
        mLuzhuShopRl.setOnClickListener(this);
        mRechangeMemberRl.setOnClickListener(this);
        mGoodsTypeRl.setOnClickListener(this);
        mNewGoodsRl.setOnClickListener(this);
        mRecommendGoodsRl.setOnClickListener(this);
        mGetMoneyRl.setOnClickListener(this);
        mDieticianRl.setOnClickListener(this);
        mActivityShowRl.setOnClickListener(this);
        mMessageIv.setOnClickListener(this);
        mLimitRl.setOnClickListener(this);
        mOneMagicSquareIv.setOnClickListener(this);
        mTwoMagicSquareIv.setOnClickListener(this);
        mThreeMagicSquareIv.setOnClickListener(this);
        mTwoAdvIv.setOnClickListener(this);

        // Pull-down runs initMain again, and pull-up only reports success.
        refreshableView.setOnRefreshListener(new MyrefreshListner());

        // Keeps the top banner endless by growing its list whenever the user reaches either end,
        // then moves the dot to match the advert being shown.
        mMainViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageIndex = position;
                // At page 0, another copy of the adverts is prepended, and the pager jumps without
                // animation to index advert-count, which now shows the same advert. Example with 3
                // adverts: the list [a b c a b c] at index 0 becomes [a b c a b c a b c], and
                // index 3 is again a.
                if (pageIndex == 0) {
                    for (int i = mMainFragmentInfo.getAdvs().size() - 1; i >= 0; i--) {
                        bannerTopList.add(0, mMainFragmentInfo.getAdvs().get(i));
                    }
                    imagePagerAdapter.initItem(bannerTopList);
                    imagePagerAdapter.notifyDataSetChanged();
                    mMainViewPager.setCurrentItem(mMainFragmentInfo.getAdvs().size(), false);
                } else if (pageIndex == bannerTopList.size() - 1) {
                    for (int i = 0; i < mMainFragmentInfo.getAdvs().size(); i++) {
                        bannerTopList.add(mMainFragmentInfo.getAdvs().get(i));
                    }
                    imagePagerAdapter.initItem(bannerTopList);
                    imagePagerAdapter.notifyDataSetChanged();
                }
                // Every dot is reset, then the one at pageIndex modulo the advert count is lit.
                // Example with 3 adverts: page 7 lights dot 1. imageViews has one slot per advert,
                // as sized in setView.
                for (int i = 0; i < imageViews.length; i++) {
                    imageViews[i].setBackgroundResource(R.mipmap.goods_detail_dot_f_new_year);
                }
                imageViews[pageIndex % mMainFragmentInfo.getAdvs().size()].setBackgroundResource(R.mipmap.goods_detail_dot_t);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Lower pager listener. Every dot is set selected, then every dot except adv3Index is set
        // back, so only the current page's dot ends up selected.
        mActivityPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                adv3Index = position;
                for (int i = 0; i < adv3ImageViews.length; i++) {
                    adv3ImageViews[i].setBackgroundResource(R.mipmap.goods_detail_dot_t);// 选中
                    if (adv3Index != i) {
                        adv3ImageViews[i].setBackgroundResource(R.mipmap.goods_detail_dot_f);// 未选中
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The home data is requested each time the view is created, so a rebuilt view always
        // reloads.
        initMain();

        // Share info and check-in need a member, so they are requested only when logged in; a
        // guest shares with the fallback values.
        if (MemberUtil.isLogined(context)) {
            getShareInfo();
            checkin();
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        running = false;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Four entries need a login: the share icon, the shop, recharge and get-money. Each one
        // otherwise opens LoginActivity with login_from set to "MainFragment". All other entries
        // open at once.
        switch (v.getId()) {
            case R.id.search_tv:
                Intent intent = new Intent(getActivity(), SearchGoodsActivity.class);
                startActivity(intent);
                break;
            case R.id.message_iv:
                // The share dialog gets the current share info, which may be null, and this
                // fragment's handler, which is where DIALOG_SHARE_SUCCESS is handled.
                if (MemberUtil.isLogined(context)) {
                    mGoodsShareDialog = new GoodsShareDialog(context, mShareInfo, handler);
                    mGoodsShareDialog.setCanceledOnTouchOutside(false);
                    mGoodsShareDialog.show();
                } else {
                    Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
                    intentLogin.putExtra("login_from", "MainFragment");
                    startActivity(intentLogin);
                }
                break;
            case R.id.luzhu_shop_rl:
                if (MemberUtil.isLogined(context)) {
                    Intent luzhuShopIntent = new Intent(getActivity(), LuzhuShopActivity.class);
                    startActivity(luzhuShopIntent);
                } else {
                    Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
                    intentLogin.putExtra("login_from", "MainFragment");
                    startActivity(intentLogin);
                }
                break;
            case R.id.rechange_member_rl:
                if (MemberUtil.isLogined(context)) {
                    Intent rechargeIntent = new Intent(getActivity(), RechargeActivity.class);
                    startActivity(rechargeIntent);
                } else {
                    Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
                    intentLogin.putExtra("login_from", "MainFragment");
                    startActivity(intentLogin);
                }
                break;
            // New goods and recommended goods share one activity and differ only in the "type"
            // extra: "new" or "farmerrecommand".
            case R.id.new_goods_rl:
                Intent newGoodsIntent = new Intent(getActivity(), RecommendGoodsActivity.class);
                newGoodsIntent.putExtra("type", "new");
                startActivity(newGoodsIntent);
                break;
            case R.id.recommend_goods_rl:
                Intent recommendGoodsIntent = new Intent(getActivity(), RecommendGoodsActivity.class);
                recommendGoodsIntent.putExtra("type", "farmerrecommand");
                startActivity(recommendGoodsIntent);
                break;
            case R.id.get_money_rl:
                if (MemberUtil.isLogined(context)) {
                    Intent getMoneyIntent = new Intent(getActivity(), GetMoneyActivity.class);
                    startActivity(getMoneyIntent);
                } else {
                    Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
                    intentLogin.putExtra("login_from", "MainFragment");
                    startActivity(intentLogin);
                }
                break;
            // Sends a broadcast with action "go_buy" instead of starting an activity. Whatever
            // receiver is registered for that action decides what happens.
            case R.id.goods_type_rl:
                Intent goBuyIntent = new Intent();
                goBuyIntent.setAction("go_buy");
                context.sendBroadcast(goBuyIntent);
                break;
            case R.id.dietician_rl:
                Intent dieticianIntent = new Intent(getActivity(), DieticianActivity.class);
                startActivity(dieticianIntent);
                break;
            case R.id.activity_show_rl:
                Intent showWorkIntent = new Intent(getActivity(), ShowWorkActivity.class);
                startActivity(showWorkIntent);
                break;
            // This case and limit_rl both open CrazyBuyGoodsActivity.
            case R.id.main_crazy_buy_rl:
                Intent crazyBuyIntent = new Intent(getActivity(), CrazyBuyGoodsActivity.class);
                startActivity(crazyBuyIntent);
                break;
            case R.id.activity_cheap_rl:
                Intent saleGoodsIntent = new Intent(getActivity(), SaleGoodsActivity.class);
                startActivity(saleGoodsIntent);
                break;
            case R.id.limit_rl:
                Intent limitIntent = new Intent(getActivity(), CrazyBuyGoodsActivity.class);
                startActivity(limitIntent);
                break;
            // The three tiles read fixed indices 0, 1 and 2 of the magic square list, so they need
            // loaded data with at least three entries. A null link makes the tap do nothing.
            case R.id.one_magic_square_iv:
                if (mMainFragmentInfo.getMagic_square().get(0).getLink() != null)
                    BannerUtil.intentBanner(context, mMainFragmentInfo.getMagic_square().get(0).getLink());
                break;
            case R.id.two_magic_square_iv:
                if (mMainFragmentInfo.getMagic_square().get(1).getLink() != null)
                    BannerUtil.intentBanner(context, mMainFragmentInfo.getMagic_square().get(1).getLink());
                break;
            case R.id.three_magic_square_iv:
                if (mMainFragmentInfo.getMagic_square().get(2).getLink() != null)
                    BannerUtil.intentBanner(context, mMainFragmentInfo.getMagic_square().get(2).getLink());
                break;
            // The wide advert reads the first entry of the second advert list. It needs loaded
            // data, and a null link does nothing.
            case R.id.two_adv_iv:
                if (mMainFragmentInfo.getAdv_second().get(0).getLink() != null)
                    BannerUtil.intentBanner(context, mMainFragmentInfo.getAdv_second().get(0).getLink());
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread through INIT_SUCCESS after mMainFragmentInfo is set, and fills every
     * home section from it. The whole body sits in one try, so an exception at any step is printed
     * and every section after it stays as it was.
     */
    private void setView() {
        try {
            // Puts the scroll view 20 px from the top; the plain scrollTo after the smooth call
            // sets the position at once.
            scrollviewAll.smoothScrollTo(0, 20);
            scrollviewAll.scrollTo(0, 20);
            // The content layout becomes visible once data has arrived.
            mAllLinearLayout.setVisibility(View.VISIBLE);
            // One dot slot per advert. The array is passed to BannerUtil below, and onPageSelected
            // later sets backgrounds on its elements.
            imageViews = new ImageView[mMainFragmentInfo.getAdvs().size()];
            bannerTopList.clear();
            // The adverts are copied twice, so the pager can move in either direction before
            // onPageSelected has to grow the list. Example: 3 adverts give 6 entries.
            for (int m = 0; m < 2; m++) {
                for (int i = 0; i < mMainFragmentInfo.getAdvs().size(); i++) {
                    bannerTopList.add(mMainFragmentInfo.getAdvs().get(i));
                }
            }
            imagePagerAdapter = new ImagePagerAdapter(context);
            imagePagerAdapter.initItem(bannerTopList);
            BannerUtil.initBannerPager(getActivity(), mMainViewPager, mIndicatorLy, mMainFragmentInfo.getAdvs(), imageViews, imagePagerAdapter);

            mMainHorizontalImgAdapter = new CoverFlowImageAdapter(getActivity(), mMainFragmentInfo.getAdv_first());
            mMainCoverFlow.setAdapter(mMainHorizontalImgAdapter);
            // Circle mode, with a start at ten times the item count, lets the strip scroll far
            // either way; positions map back to an advert by modulo. Example with 4 adverts: it
            // starts at 40, and 40 % 4 = 0, the first advert.
            mMainCoverFlow.setSelection(mMainFragmentInfo.getAdv_first().size() * 10, true);
            mMainCoverFlow.setAnimationDuration(1000);
            mMainCoverFlow.setCircleMode(true);
            mMainCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only a tap on the centred item follows its link; taps on side items do
                    // nothing here. Example with 4 adverts: position 42 opens advert 2.
                    if (mMainCoverFlow.getSelectedItemPosition() == position && mMainFragmentInfo.getAdv_first().get(position % mMainFragmentInfo.getAdv_first().size()).getLink() != null)
                        BannerUtil.intentBanner(context, mMainFragmentInfo.getAdv_first().get(position % mMainFragmentInfo.getAdv_first().size()).getLink());
                }
            });

            newsList.clear();
            for (int i = 0; i < mMainFragmentInfo.getNotice().size(); i++) {
                newsList.add(mMainFragmentInfo.getNotice().get(i).getTitle());
            }
            mNoticeLy.setData(newsList);
            // newsList is never null at this point, so visibility follows its size alone: the
            // notice bar is hidden when there are no notices.
            if (newsList != null && newsList.size() > 0) {
                notice_rl.setVisibility(View.VISIBLE);
            } else {
                notice_rl.setVisibility(View.GONE);
            }

            // With no current sale, the whole limited-time tile is hidden and the timer is not
            // started.
            if (mMainFragmentInfo.getLimit_time_purchase().getCur() == null) {
                mLimitRl.setVisibility(View.GONE);
            } else {
                if (mMainFragmentInfo.getLimit_time_purchase().getNext() != null) {
                    // Shows the next sale's start time without its first five characters.
                    mNextHintTv.setText("下一场  " + mMainFragmentInfo.getLimit_time_purchase().getNext().getStart_at().substring(5, mMainFragmentInfo.getLimit_time_purchase().getNext().getStart_at().length()) + "  开始");
                    mNextHintTv.setVisibility(View.VISIBLE);
                } else {
                    mNextHintTv.setVisibility(View.GONE);
                }
                // Three cases. If the sale has started and ended, the timer is hidden. If it has
                // started and is still running, the timer counts down to its end. If it has not
                // started, the timer counts down to its start. When the countdown runs out, the
                // timer view posts TIMER_FINISH, which reloads everything.
                if (TimeUtil.isStart(mMainFragmentInfo.getLimit_time_purchase().getCur().getStart_at())) {
                    if (TimeUtil.isFinish(mMainFragmentInfo.getLimit_time_purchase().getCur().getEnd_at())) {
                        mTimerView.setVisibility(View.GONE);
                    } else {
                        List<Long> timeList = TimeUtil.getStringDate(mMainFragmentInfo.getLimit_time_purchase().getCur().getEnd_at());
                        // A remaining time whose first three parts are all zero hides the timer
                        // instead of starting it.
                        if (timeList.get(0) == 0 && timeList.get(1) == 0 && timeList.get(2) == 0) {
                            mTimerView.setVisibility(View.GONE);
                        } else {
                            mWillStartHintTv.setTypeface(QushanApplication.typeface);
                            mWillStartHintTv.setText("(正在抢购中)");
                            mWillStartHintTv.setVisibility(View.GONE);
                            timer_hint_tv.setText("限时抢菜距结束");
                            mTimerView.setTime(timeList.get(0).intValue(), timeList.get(1).intValue(), timeList.get(2).intValue(), timeList.get(3).intValue());
                            mTimerView.start();
                        }
                    }
                } else {
                    List<Long> timeList = TimeUtil.getStringDate(mMainFragmentInfo.getLimit_time_purchase().getCur().getStart_at());
                    timer_hint_tv.setText("限时抢菜距开始");
                    mWillStartHintTv.setTypeface(QushanApplication.typeface);
                    mWillStartHintTv.setText("(距开始)");
                    mWillStartHintTv.setTextColor(context.getResources().getColor(R.color.color_main_green));
                    mWillStartHintTv.setVisibility(View.GONE);
                    mTimerView.setTime(timeList.get(0).intValue(), timeList.get(1).intValue(), timeList.get(2).intValue(), timeList.get(3).intValue());
                    mTimerView.start();
                }

                // The sale cover is half the screen wide, with height at a 180:280 ratio, computed
                // left to right in integers. Example at 1080 px: 540 wide and 540 * 180 / 280 =
                // 347 high.
                ViewHelpUtil.setViewLayoutParams(mLimitIv, QushanApplication.screenWidth / 2, QushanApplication.screenWidth / 2 * 180 / 280);
                QushanApplication.imageLoader.displayImage(mMainFragmentInfo.getLimit_time_purchase().getCur().getCover(), mLimitIv, QushanApplication.options);
            }

            // The first tile is a half-width square. The second and third are half-width and half
            // as high, so together they match the first's height. Example at 1080 px: 540x540 next
            // to two 540x270.
            ViewHelpUtil.setViewLayoutParams(mOneMagicSquareIv, QushanApplication.screenWidth / 2, QushanApplication.screenWidth / 2);
            QushanApplication.imageLoader.displayImage(mMainFragmentInfo.getMagic_square().get(0).getThumb(), mOneMagicSquareIv, QushanApplication.options);
            ViewHelpUtil.setViewLayoutParams(mTwoMagicSquareIv, QushanApplication.screenWidth / 2, QushanApplication.screenWidth / 2 * 140 / 280);
            QushanApplication.imageLoader.displayImage(mMainFragmentInfo.getMagic_square().get(1).getThumb(), mTwoMagicSquareIv, QushanApplication.options);
            ViewHelpUtil.setViewLayoutParams(mThreeMagicSquareIv, QushanApplication.screenWidth / 2, QushanApplication.screenWidth / 2 * 140 / 280);
            QushanApplication.imageLoader.displayImage(mMainFragmentInfo.getMagic_square().get(2).getThumb(), mThreeMagicSquareIv, QushanApplication.options);

            // The wide advert spans the screen at a 281:600 ratio. Example at 1080 px: 1080 * 281
            // / 600 = 505 high.
            ViewHelpUtil.setViewLayoutParams(mTwoAdvIv, QushanApplication.screenWidth, QushanApplication.screenWidth * 281 / 600);
            QushanApplication.imageLoader.displayImage(mMainFragmentInfo.getAdv_second().get(0).getThumb(), mTwoAdvIv, QushanApplication.options);

            // One dot per item in the third advert list; the lower pager listener later sets their
            // backgrounds.
            adv3ImageViews = new ImageView[mMainFragmentInfo.getAdv_third().size()];
            BannerUtil.initMainAdv3(getActivity(), mActivityPager, mActivityIndicator, mMainFragmentInfo.getAdv_third(), adv3ImageViews);

            mSpecialsListview.setAdapter(new MainSpecialAdapter(getActivity(), mMainFragmentInfo.getSpecials()));

            mGoodsGridview.setAdapter(new MainRecommandGoodsAdapter(getActivity(), mMainFragmentInfo.getGoods_recommand()));
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /***
     * 往微信里分享内容
     */
    private void ShareWeixin() {
        // A new API object is created for every share, and the same app id string is used to
        // create and to register it. Only after both checks pass does the image download start;
        // its result comes back as SHARE_WEIXIN.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", false);
        if (api.isWXAppInstalled()) {
            if (api.registerApp("YOUR_WEIXIN_APP_ID")) {
                // With no share info, an empty image URL is passed to the download.
                sendReq(SHARE_WEIXIN, mShareInfo != null ? mShareInfo.getImg() : "");
            } else {
                LogUtil.showTost("注册失败！");
            }
        } else {
            LogUtil.showTost("请先安装微信客户端！");
        }
    }

    /**
     * The image is fetched on a new thread because Android forbids network I/O on the main thread.
     * The result is posted to handler with num as its code and the bitmap in the bundle under
     * "bitmap", the key SHARE_WEIXIN reads.
     */
    public void sendReq(final int num, final String imageUrl) {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = Bimp.returnBitMap(imageUrl);
                Bundle bundle = new Bundle();
                Message message = new Message();
                bundle.putParcelable("bitmap", bmp);
                message.what = num;
                message.setData(bundle);
                handler.sendMessage(message);
            }
        });
        thread.start();
    }

    /**
     * Pull-to-refresh callbacks for the scroll layout.
     */
    class MyrefreshListner implements MainPullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(final MainPullToRefreshLayout pullToRefreshLayout) {
            // 下拉刷新操作
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The worker thread only posts back to the UI thread, so initMain and
                    // refreshFinish both run there. The pull indicator closes as soon as the
                    // request is sent, and the wait dialog covers the actual load.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initMain();
                            pullToRefreshLayout.refreshFinish();
                        }
                    });
                }
            }).start();
        }

        @Override
        public void onLoadMore(final MainPullToRefreshLayout pullToRefreshLayout) {
            // 加载操作
            pullToRefreshLayout.loadmoreFinish(MainPullToRefreshLayout.SUCCEED);
        }
    }

    /**
     * Requests the home payload on the shared client, and on success posts INIT_SUCCESS so setView
     * runs as a separate main-thread message. It sends nothing without a connection, and the
     * screen keeps whatever it showed before.
     */
    private void initMain() {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams params = new RequestParams();
                // Headers added to the shared client stay on it for later requests. getUserId and
                // getToken must return non-null values, since isEmpty is called on them; any
                // exception is caught below and shown as a toast.
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                // The wait dialog is hidden on every response path: success, parse error and
                // failure.
                DialogUtil.showHubWaitDialog(getActivity(), "加载中...");
                QushanApplication.client.get(context, "https://api.shop.example/Home", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            // A body with a "status" key is treated as an error, and its
                            // "message" is shown. Any other body is parsed as home data and
                            // handed on through INIT_SUCCESS. A parse error only closes the
                            // loading dialog.
                            if (new JSONObject(content).has("status")) {
                                LogUtil.showToast(new JSONObject(content).getString("message"));
                            } else {
                                mMainFragmentInfo = GsonUtil.stringToClass(MainFragmentInfo.class, content);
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
                LogUtil.showTost(R.string.http_no_net);
            }
        } catch (Exception error) {
            LogUtil.showTost(error.toString());
        }
    }

    /**
     * Loads invite share data into the static mShareInfo for later shares. Here a body with a
     * "message" key counts as an error and is toasted; any other body is parsed as ShareInfo. A
     * parse error or failure leaves the previous value in place.
     */
    private void getShareInfo() {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams params = new RequestParams();
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.get(context, "https://api.shop.example/Util/invite", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            if (obj.has("message")) {
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                mShareInfo = GsonUtil.stringToClass(ShareInfo.class, content);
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
        } catch (Exception error) {
            LogUtil.showTost(error.toString());
        }
    }

    /**
     * Posts a check-in with no parameters. A body without "message" is parsed as QiandaoInfo and
     * shown in a dialog that a touch outside cannot dismiss. A body with "message" is dropped
     * without a toast.
     */
    private void checkin() {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams params = new RequestParams();
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.post(context, "https://api.shop.example/Gifts/checkin", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            if (!obj.has("message")) {
                                // The dialog is given this fragment's handler, so anything it
                                // posts goes through handleMessage.
                                mMainQiandaoDialog = new MainQiandaoDialog(context, GsonUtil.stringToClass(QiandaoInfo.class, content), handler);
                                mMainQiandaoDialog.setCanceledOnTouchOutside(false);
                                mMainQiandaoDialog.show();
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
        } catch (Exception error) {
            LogUtil.showTost(error.toString());
        }
    }
}
