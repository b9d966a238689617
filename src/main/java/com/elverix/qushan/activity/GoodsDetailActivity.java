/*
 * Shows one product's detail screen and lets a member favourite it, share it to WeChat or add it
 * to the cart. onCreate reads the goods id from the launching intent and requests the product
 * detail. The reply is parsed into mGoodsDetailAllInfo, and the REQUEST_SUCCESS branch of the
 * shared handler fills the banner, prices, shipping text, favourite icon and description web view.
 * Network callbacks, the spec popup, the share dialog, the share-image thread and the scroll
 * broadcasts all report back through that one handler by message code, so most screen updates
 * happen in handleMessage. Switching between the two scroll panes is done by dispatching a
 * synthetic drag to the container and checking its static page index 300 ms later.
 */
package com.elverix.qushan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elverix.qushan.Anim.ShoppingCartAnim;
import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.MainActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.GoodsDetailBannerAdapter;
import com.elverix.qushan.constant.UrlConstant;
import com.elverix.qushan.info.goodsDetail.GoodsDetailAllInfo;
import com.elverix.qushan.info.goodsDetail.OptionsInfo;
import com.elverix.qushan.info.goodsDetail.ShareInfo;
import com.elverix.qushan.util.Bimp;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.DoubleUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HelpUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.util.WebviewUtil;
import com.elverix.qushan.view.GoodsSkuPopupwindow;
import com.elverix.qushan.view.MyViewPager;
import com.elverix.qushan.view.ScrollViewContainer;
import com.elverix.qushan.view.dialog.GoodsShareDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.readystatesoftware.viewbadger.BadgeView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick switch serves the seven views registered in
 * onCreate.
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {

	private Context context;

	private RelativeLayout mAllRl;
	private FrameLayout mAllFl;
	private RelativeLayout sku_rl;
	private TextView mTitleTv;
	private TextView mGoodsNameTv;
	private TextView mGoodsNewPriceTv,mGoodsOldPriceTv;
	private TextView mOldHintTv;
	private TextView mSkunameTv;
	private TextView repertory_tv;//库存
	private TextView sales_tv;//销量
	private TextView unit_tv;//单位
	private TextView enoughfree_tv;
	private TextView center_hint_tv;
	private ImageView mBackIv, mUpIv, mCollectIv, mShareIv;
	private FrameLayout mNumCartRl;
	private View mTranslucenceBg;
	private Button mAddCartBt;
	private ScrollViewContainer expanded_menu;
	private ScrollView scrollview_one, scrollview_two;

	private MyViewPager mMainViewPager;
	private LinearLayout mIndicatorLy,enoughfree_ly;
	private GoodsDetailBannerAdapter imagePagerAdapter;
	private ImageView[] imageViews;
	/**
	 * Page count reported by the banner adapter after initItem; indicator dots are built only when
	 * it is above 1.
	 */
	private int imageCount = 0;
	/**
	 * Index of the banner page last reported by onPageSelected, used to pick which dot is drawn as
	 * selected.
	 */
	private int pageIndex = 0;

	private WebView mIntroductionWebview;

	/**
	 * Cart-count badge attached to mNumCartRl; it stays invisible until getCartNum or NUM_UPDATE
	 * supplies a non-zero count.
	 */
	private BadgeView badgeView = null;

	private GoodsDetailAllInfo mGoodsDetailAllInfo;// 全部信息
	private PopupWindow mGoodsSkuPopupwindow;// 选择规格触发弹窗
	/**
	 * Static, so its value is shared by every instance of this screen; it is cleared by each
	 * parsed addCart reply and in onDestroy.
	 */
	public static boolean isClickAddcart = false;// 是否添加购物车（从规格触发弹窗添加）
	/**
	 * Passed to every GoodsSkuPopupwindow that is created, as the spec that is currently chosen.
	 */
	private OptionsInfo mGoodsSkuInfoMoment;// 目前选择的规格
	/**
	 * The last OptionsInfo the spec popup sent back through a CHECK_SKU message.
	 */
	private OptionsInfo popInfo ;
	private View vTitle;
	private ShareInfo mShareInfo;
	private GoodsShareDialog mGoodsShareDialog;

	/**
	 * Broadcast actions that the receiver turns into LOOK_GOODS_DETAIL messages, with arg1 1 for
	 * AUTO_UP and 2 for AUTO_DOWN.
	 */
	public static final String AUTO_UP = "AUTO_UP";
	public static final String AUTO_DOWN = "AUTO_DOWN";
	/**
	 * Container pull flags saved by clickbt before it forces both to true; RunStart step 2 puts
	 * them back.
	 */
	private boolean ScrollViewConcanPullDown;
	private boolean ScrollViewConcanPullUp;
	private Timer autoScrollTimer;
	private Bundle bundle;
	private IWXAPI api;
	/**
	 * true sends the share to the WeChat timeline and uses the share description as its title;
	 * false sends it to a chat session.
	 */
	private boolean isWeiXinFriend = false;

	private final int MSG_TOAST = 1;
	private final int MSG_ACTION_CCALLBACK = 2;
	private final int MSG_CANCEL_NOTIFY = 3;
	private ShoppingCartAnim cartAnimation;// 加入购物车动画

	public static final int REQUEST_SUCCESS = 0;// 获取服务器数据成功标识（展示界面）
	public static final int COLLECT_STATE = 1;// 修改收藏状态标识
	/**
	 * Message code sendReq posts once the share image has been downloaded; its data bundle carries
	 * the bitmap under "bitmap".
	 */
	public static final int SHARE_WEIXIN = 3;// 要分享
	/**
	 * The popup sends its choice under either code; both update the shown spec, but only
	 * CHECK_SKU_SUCCESS can lead to addCart.
	 */
	public static final int CHECK_SKU_SUCCESS = 4;// 获取到服务器可用性检查结果（操作购物车）
	public static final int CHECK_SKU_NOSUCCESS = 5;// 未获取到服务器可用性检查结果
	public static final int DIALOG_SHARE_SUCCESS = 6;// 对话框界面点击分享
	public static final int LOOK_GOODS_DETAIL = 7;// 查看菜品详情或图文详情
	public static final int BACK_TOP = 8;// 回滚到首部
	public static final int NUM_UPDATE = 9;// 更新购物城角标数量

	/**
	 * Guard for clickbt so that a second switch cannot start while a synthetic drag is still being
	 * checked.
	 */
	private boolean canSwitch = true;
	private Thread thread;

	/**
	 * Cart total as the server text; "" means no count has been received yet, and NUM_UPDATE then
	 * does nothing.
	 */
	private String cartcount = "";
	/**
	 * skuId stays "" until the spec popup reports a choice; once it is set, the add-cart button
	 * adds that spec directly.
	 */
	private String goodsId = "", skuId = "";
	/**
	 * Quantity sent as "total" by addCart and added to the badge by NUM_UPDATE; the popup's choice
	 * replaces the default of 1.
	 */
	private int buyNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		// Kept because the HTTP callbacks, dialogs and helper utilities below all take this
		// context.
		context = this;

		mAllRl = (RelativeLayout) findViewById(R.id.all_rl);
		mAllFl = (FrameLayout) findViewById(R.id.all_fl);
		sku_rl = (RelativeLayout) findViewById(R.id.sku_rl);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mGoodsNameTv = (TextView) findViewById(R.id.goods_name_tv);
		mGoodsNewPriceTv = (TextView) findViewById(R.id.goods_new_price_tv);
		mGoodsOldPriceTv = (TextView) findViewById(R.id.goods_old_price_tv);
		mOldHintTv = (TextView) findViewById(R.id.old_hint_tv);
		
		mSkunameTv = (TextView) findViewById(R.id.skuname_tv);
		repertory_tv=(TextView)findViewById(R.id.repertory_tv);//库存
		sales_tv=(TextView)findViewById(R.id.sales_tv);//销量
		unit_tv=(TextView)findViewById(R.id.unit_tv);//单位
		enoughfree_tv=(TextView)findViewById(R.id.enoughfree_tv);
		center_hint_tv = (TextView)findViewById(R.id.center_hint_tv);

		mBackIv = (ImageView) findViewById(R.id.back_iv);
		mUpIv = (ImageView) findViewById(R.id.up_iv);
		mCollectIv = (ImageView) findViewById(R.id.collect_iv);
		mShareIv = (ImageView) findViewById(R.id.share_iv);
		mNumCartRl = (FrameLayout) findViewById(R.id.num_cart_rl);
		mTranslucenceBg = findViewById(R.id.translucence_bg);

		expanded_menu = (ScrollViewContainer) findViewById(R.id.expanded_menu);
		scrollview_one = (ScrollView) findViewById(R.id.scrollview_one);
		scrollview_two = (ScrollView) findViewById(R.id.scrollview_two);

		mAddCartBt = (Button) findViewById(R.id.add_cart_bt);

		mMainViewPager = (MyViewPager) findViewById(R.id.vp_main);
		mIndicatorLy = (LinearLayout) findViewById(R.id.ll_indicator);
		enoughfree_ly=(LinearLayout)findViewById(R.id.enoughfree_ly);
		
		mIntroductionWebview = (WebView) findViewById(R.id.introduction_webview);

		vTitle = findViewById(R.id.view_title);

		// 加载监听
		mBackIv.setOnClickListener(this);
		mCollectIv.setOnClickListener(this);
		mAddCartBt.setOnClickListener(this);
		mShareIv.setOnClickListener(this);
		sku_rl.setOnClickListener(this);
		mNumCartRl.setOnClickListener(this);
		mUpIv.setOnClickListener(this);

		// 广播接收
		IntentFilter filter = new IntentFilter();
		filter.addAction(AUTO_UP);// 滑动箭头向上，注册接收
		filter.addAction(AUTO_DOWN);// 滑动箭头向下，注册接收
		// Paired with unregisterReceiver in onDestroy; the receiver only forwards to the handler.
		registerReceiver(receiver, filter);

		// The launching intent must carry extras with "goods_detail_id"; this id is used by the
		// detail, favourite, cart and web description requests.
		goodsId = getIntent().getExtras().getString("goods_detail_id")
				.toString();

		// 创建角标
		badgeView = new BadgeView(context, mNumCartRl);
		badgeView.setTextSize(12);
		badgeView
				.setTextColor(context.getResources().getColor(R.color.color_white));
		badgeView.setBackgroundResource(R.drawable.bg_yellow_circle);
		badgeView.setGravity(Gravity.CENTER);
		badgeView.setBadgeMargin(60, 30);
		badgeView.setWidth(60);
		badgeView.setHeight(60);
		badgeView.show();
		badgeView.setVisibility(View.INVISIBLE);

		// The content containers are made visible only in the REQUEST_SUCCESS branch, after this
		// request has been answered and parsed.
		getGoodsList();// 获取全部信息
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so the badge and share data are fetched again when the member
		// returns from the login screen.
		if (MemberUtil.isLogined(context)) {
			getCartNum();// 获取购物车中此商品数量

			getShareInfo();// 获取分享信息
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// 注销广播
		unregisterReceiver(receiver);
		// These fields and the static ScrollViewContainer state would otherwise carry over into
		// the next detail screen, which would then start on the wrong pane or with the add-cart
		// flag still set.
		goodsId = "";
		skuId = "";
		buyNum = 1;
		cartcount = "";
		isClickAddcart = false;
		ScrollViewContainer.mCurrentViewIndex = 0;
		ScrollViewContainer.canPullDown = false;
		ScrollViewContainer.canPullUp = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;

		case R.id.share_iv:
			// The dialog gets the handler and reports the chosen target as DIALOG_SHARE_SUCCESS
			// with "weixin" or "pengyou" in obj; mShareInfo is null until getShareInfo has
			// succeeded.
			if (MemberUtil.isLogined(context)) {
				mGoodsShareDialog = new GoodsShareDialog(context,
						mShareInfo, handler);

				mGoodsShareDialog.setCanceledOnTouchOutside(false);
				mGoodsShareDialog.show();
			} else {
				Intent intentLogin = new Intent(this, LoginActivity.class);
				intentLogin.putExtra("login_from", "MainFragment");
				startActivity(intentLogin);
			}

			break;

		case R.id.collect_iv:
			if (MemberUtil.isLogined(context)) {
				setFavorite();// 收藏，取消收藏（产品详情内部接口）
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("login_from", "GoodsDetailActivity");
				startActivity(intent);
			}

			break;

		case R.id.add_cart_bt:
			// There are three paths: a spec already chosen is added at once; a product without
			// specs is added with its goods id as the option id; otherwise the spec popup is
			// opened with isClickAddcart set, so that confirming a spec there adds it through
			// CHECK_SKU_SUCCESS.
			if (MemberUtil.isLogined(context)) {
				if (!skuId.isEmpty()) {
					addCart(skuId);
				} else {
					if (mGoodsDetailAllInfo.getSpecs() == null || mGoodsDetailAllInfo.getSpecs().size() <= 0) {

						addCart(mGoodsDetailAllInfo.getGoods().getId());

					}else{
						isClickAddcart = true;

						// The popup is built once and then reused; a press while it is showing
						// closes it instead of opening it.
						if (mGoodsSkuPopupwindow == null) {
							mTranslucenceBg.setVisibility(View.VISIBLE);
							mGoodsSkuPopupwindow = new GoodsSkuPopupwindow(
									context, mGoodsDetailAllInfo, handler,
									mGoodsSkuInfoMoment);

							mGoodsSkuPopupwindow
									.setBackgroundDrawable(new BitmapDrawable());
							mGoodsSkuPopupwindow
									.setAnimationStyle(R.style.mypopwindow_anim_style);
							mGoodsSkuPopupwindow.showAsDropDown(vTitle);

						} else if (mGoodsSkuPopupwindow != null
								&& mGoodsSkuPopupwindow.isShowing()) {
							mTranslucenceBg.setVisibility(View.GONE);
							mGoodsSkuPopupwindow.dismiss();
						} else if (mGoodsSkuPopupwindow != null
								&& !mGoodsSkuPopupwindow.isShowing()) {

							mTranslucenceBg.setVisibility(View.VISIBLE);
							mGoodsSkuPopupwindow.showAsDropDown(vTitle);
						}
						// Hides the dimming background however the popup closes; the listener is
						// set again on each press.
						mGoodsSkuPopupwindow
								.setOnDismissListener(new PopupWindow.OnDismissListener() {
									@Override
									public void onDismiss() {

										mTranslucenceBg.setVisibility(View.GONE);
									}
								});
					}

				}

			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("login_from", "GoodsDetailActivity");
				startActivity(intent);
			}

			break;

		case R.id.sku_rl:
			// Same toggle as the add-cart path, but isClickAddcart is not set here, so a spec
			// chosen from this row only updates the display.
			if (mGoodsSkuPopupwindow == null) {
				mTranslucenceBg.setVisibility(View.VISIBLE);
				mGoodsSkuPopupwindow = new GoodsSkuPopupwindow(context,
						mGoodsDetailAllInfo, handler, mGoodsSkuInfoMoment);

				mGoodsSkuPopupwindow.setBackgroundDrawable(new BitmapDrawable());
				mGoodsSkuPopupwindow
						.setAnimationStyle(R.style.mypopwindow_anim_style);
				mGoodsSkuPopupwindow.showAsDropDown(vTitle);

			} else if (mGoodsSkuPopupwindow != null
					&& mGoodsSkuPopupwindow.isShowing()) {
				mTranslucenceBg.setVisibility(View.GONE);
				mGoodsSkuPopupwindow.dismiss();
			} else if (mGoodsSkuPopupwindow != null
					&& !mGoodsSkuPopupwindow.isShowing()) {
				mTranslucenceBg.setVisibility(View.VISIBLE);
				mGoodsSkuPopupwindow.showAsDropDown(vTitle);
			}

			mGoodsSkuPopupwindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {

							mTranslucenceBg.setVisibility(View.GONE);
						}
					});

			break;

		case R.id.num_cart_rl:// 跳转到购物车界面，需要停止中止动画

			if (MemberUtil.isLogined(context)) {
				// ShoppingCartAnim.thread is static; it is interrupted only when this screen has
				// started an animation, so that it stops before the screen finishes.
				if (cartAnimation != null && ShoppingCartAnim.thread.isAlive()) {
					ShoppingCartAnim.thread.interrupt();// 关闭动画线程
				}
				Intent mIntent = new Intent();
				// The "go_cart" broadcast is sent before MainActivity is started and this screen
				// is finished.
				mIntent.setAction("go_cart");
				sendBroadcast(mIntent);// 发送广播，尝试进入购物车
				Intent intentCart = new Intent(this, MainActivity.class);
				startActivity(intentCart);
				finish();
			} else {
				Intent intentLogin = new Intent(this, LoginActivity.class);
				intentLogin.putExtra("login_from", "GoodsDetailActivity");
				startActivity(intentLogin);
			}

			break;

		case R.id.up_iv:
			try{
				clickbt();// 切换展示内容
			}catch(Exception e){
				
			}
			break;
		}
	}

	@Override
	public void onLowMemory() {
		// Removes the animation views from the animation's root layout to free them.
		if (cartAnimation != null) {
			try {
				cartAnimation.root.removeAllViews();
			} catch(Exception e) {
				e.printStackTrace();
			}
			super.onLowMemory();
		}
	}

	/**
	 * 滑动箭头注册的广播接收器，接收正在滑动的广播，然后在主界面进行逻辑处理
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context mContext, Intent intent) {
			// arg1 1 means the container has moved to the description pane and 2 means it has
			// moved back; LOOK_GOODS_DETAIL updates the title and arrow to match.
			if (intent.getAction().equals(AUTO_UP)) {
				handler.obtainMessage(LOOK_GOODS_DETAIL, 1, 0).sendToTarget();

			} else if (intent.getAction().equals(AUTO_DOWN)) {
				handler.obtainMessage(LOOK_GOODS_DETAIL, 2, 0).sendToTarget();
			}
		}
	};

	/**
	 * 轮播图展示
	 * @param picList 图片地址列表
	 */
	private void showBanner(List<String> picList) {
		imagePagerAdapter = new GoodsDetailBannerAdapter(context);
		imagePagerAdapter.initItem(picList);
		// The count is read from the adapter after initItem, so the dots always match the pages
		// the adapter reports.
		imageCount = imagePagerAdapter.getCount();
		imageViews = new ImageView[imageCount];

		mIndicatorLy.removeAllViews();
		LinearLayout.LayoutParams paramsIndicate;
		paramsIndicate = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsIndicate.setMargins(5, 0, 5, 0);

		// With zero or one image no dots are added, and the indicator row stays empty because it
		// was cleared above.
		if (imageCount > 1) {
			for (int i = 0; i < imageCount; i++) {
				ImageView imageView = new ImageView(context);
				imageView.setPadding(5, 0, 5, 10);
				imageView.setLayoutParams(paramsIndicate);
				imageViews[i] = imageView;
				// The first dot starts as selected because the pager opens on page 0.
				if (i == 0) {
					imageViews[i]
							.setBackgroundResource(R.mipmap.goods_detail_dot_t);
				} else {
					imageViews[i]
							.setBackgroundResource(R.mipmap.goods_detail_dot_f);
				}
				mIndicatorLy.addView(imageViews[i]);
			}
		}

		mMainViewPager.setAdapter(imagePagerAdapter);
		mMainViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int selectIndex) {

				pageIndex = selectIndex;
				// Every dot is set to selected and then all but the current one are reset; for
				// example, with 3 images and page 1 selected, dots 0 and 2 end unselected and dot
				// 1 selected.
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[i]
							.setBackgroundResource(R.mipmap.goods_detail_dot_t);
					if (pageIndex != i) {
						imageViews[i]
								.setBackgroundResource(R.mipmap.goods_detail_dot_f);
					}
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 切换图文详情和菜品详情事件
	 */
	private void clickbt() {
		// canSwitch blocks a second switch while one is in progress. It becomes true again only in the
		// BACK_TOP check 300 ms later. Both pull flags are forced true so the container accepts
		// the fake drag, and their previous values are kept for RunStart step 2.
		if (canSwitch) {
			canSwitch = false;
			ScrollViewConcanPullUp = expanded_menu.canPullUp;
			ScrollViewConcanPullDown = expanded_menu.canPullDown;
			expanded_menu.canPullUp=true;
			expanded_menu.canPullDown = true;
			// The result check is queued first so that it runs 300 ms after this switch starts;
			// the second pane is put at its top before the synthetic downward drag is sent.
			handler.sendEmptyMessage(BACK_TOP);
			scrollview_two.scrollTo(0, 0);
			SystemClock.sleep(50);
			RunStart(0);
		}
	}

	/**
	 * 模拟手势触发滑动
	 */
	private void RunStart(final int step) {

		// Runs on the thread that called it, so this sleep and the ones below pause the caller,
		// which is the UI thread for clicks and handler runnables.
		SystemClock.sleep(50);
		// The worker posts DOWN at (100, 0), MOVE to (100, 800) after 50 ms and UP at (100, 800)
		// after a further 150 ms; each event is dispatched on the UI thread, so the container sees
		// a downward drag of 800 pixels.
		new Thread() {
			public void run() {
				final long downTime = SystemClock.currentThreadTimeMillis();
				runOnUiThread(new Runnable() {
					public void run() {
						MotionEvent event = MotionEvent.obtain(downTime,
								SystemClock.currentThreadTimeMillis(),
								MotionEvent.ACTION_DOWN, 100, 0, 0);
						expanded_menu.dispatchTouchEvent(event);
					}
				});
				SystemClock.sleep(50);
				runOnUiThread(new Runnable() {
					public void run() {
						MotionEvent event = MotionEvent.obtain(downTime,
								SystemClock.currentThreadTimeMillis(),
								MotionEvent.ACTION_MOVE, 100, 800, 0);
						expanded_menu.dispatchTouchEvent(event);
					}
				});
				SystemClock.sleep(150);
				runOnUiThread(new Runnable() {
					public void run() {
						MotionEvent event = MotionEvent.obtain(downTime,
								SystemClock.currentThreadTimeMillis(),
								MotionEvent.ACTION_UP, 100, 800, 0);
						expanded_menu.dispatchTouchEvent(event);
					}
				});
			}
		}.start();
		// Step 2 is the second drag; it puts back the pull flags that clickbt saved and returns
		// the first pane to its top.
		if(step == 2) {
			expanded_menu.canPullUp = ScrollViewConcanPullUp;
			expanded_menu.canPullDown = ScrollViewConcanPullDown;
			scrollview_one.scrollTo(0, 0);
		}
		// Step 0 chains into step 2 after 50 ms, so each clickbt produces two synthetic drags.
		if(step==0){
			SystemClock.sleep(50);
			RunStart(2);
		}
	}

	/**
	 * 点击分享后执行微信分享操作（好友或朋友圈）
	 */
	private void ShareWeixin() {
		// api is kept in the field because the SHARE_WEIXIN branch sends the request through it
		// after the image has been downloaded.
		api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
		if (api.isWXAppInstalled()) {
			if (api.registerApp("YOUR_WECHAT_APP_ID")) {
				// Uses the share image when share info has arrived, otherwise the first product
				// picture.
				sendReq(SHARE_WEIXIN,
						mShareInfo != null ? mShareInfo.getImg()
								: mGoodsDetailAllInfo.getPics().get(0));
			} else {
				LogUtil.showTost("注册失败！");
			}
		} else {
			LogUtil.showTost("请先安装微信客户端！");
		}

	}

	/**
	 *  开线程执行图片url转图片流操作
	 * @param num
	 * @param imageUrl
	 */
	public void sendReq(final int num, final String imageUrl) {
		// The image is fetched off the UI thread; the handler receives message what = num with the
		// bitmap in its data bundle and builds the WeChat request there.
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
	 * 获取菜品详情
	 */
	private void getGoodsList() {
		try {
			if (HttpUtil.haveInternet(context)) {
				RequestParams requestParams = new RequestParams();
				requestParams.put("goodsid", goodsId);

				// Headers are set on the application-wide client before each call, so the current
				// member's id and token go with this request.
				QushanApplication.client.addHeader(
						"User-ID",
						MemberUtil.getMemberInfo(context).getUserId()
								.isEmpty() ? "" : MemberUtil
								.getMemberInfo(context).getUserId());
				QushanApplication.client.addHeader(
						"Authorization",
						MemberUtil.getMemberInfo(context).getToken().isEmpty() ? ""
								: MemberUtil.getMemberInfo(context).getToken());

				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client.get(context, "https://api.shop.example/Shop/detail",
						requestParams, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								try {
									DialogUtil.hideHubWaitDialog();

									JSONObject obj = new JSONObject(content);
									// A reply containing "status" is treated as an error and its
									// message is shown; any other reply is parsed in full into
									// GoodsDetailAllInfo.
									if (obj.has("status")) {
										LogUtil.showToast(obj
												.getString("message"));
									} else {
										mGoodsDetailAllInfo = GsonUtil
												.stringToClass(
														GoodsDetailAllInfo.class,
														content);
										handler.obtainMessage(
												REQUEST_SUCCESS).sendToTarget();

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

	/**
	 * 获取分享信息，分享图片，分享链接，分享文字
	 */
	private void getShareInfo() {
		try {
			if (HttpUtil.haveInternet(context)) {
				RequestParams requestParams = new RequestParams();

				QushanApplication.client.addHeader(
						"User-ID",
						MemberUtil.getMemberInfo(context).getUserId()
								.isEmpty() ? "" : MemberUtil
								.getMemberInfo(context).getUserId());
				QushanApplication.client.addHeader(
						"Authorization",
						MemberUtil.getMemberInfo(context).getToken().isEmpty() ? ""
								: MemberUtil.getMemberInfo(context).getToken());

				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client.get(context, "https://api.shop.example/Util/invite",
						requestParams, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								try {
									DialogUtil.hideHubWaitDialog();
									JSONObject obj = new JSONObject(content);
									// Unlike the other replies, this one is treated as an error
									// when it contains "message", not "status".
									if (obj.has("message")) {
										LogUtil.showToast(obj
												.getString("message"));
									} else {

										mShareInfo = GsonUtil.stringToClass(
												ShareInfo.class, content);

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

	/**
	 * 收藏或取消收藏此菜品
	 */
	private void setFavorite() {
		try {
			if (HttpUtil.haveInternet(context)) {
				RequestParams requestParams = new RequestParams();
				requestParams.put("id", goodsId);

				QushanApplication.client.addHeader(
						"User-ID",
						MemberUtil.getMemberInfo(context).getUserId()
								.isEmpty() ? "" : MemberUtil
								.getMemberInfo(context).getUserId());
				QushanApplication.client.addHeader(
						"Authorization",
						MemberUtil.getMemberInfo(context).getToken().isEmpty() ? ""
								: MemberUtil.getMemberInfo(context).getToken());

				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client
						.post(context, "https://api.shop.example/Shop/favorite",
								requestParams, new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(String content) {
										super.onSuccess(content);
										try {
											DialogUtil.hideHubWaitDialog();

											JSONObject obj = new JSONObject(
													content);
											if (obj.has("status")) {
												LogUtil.showToast(obj
														.getString("message"));
											} else {
												// The local flag is flipped from its previous value
												// rather than read from the reply; for example, 0
												// becomes 1 with the "收藏成功" toast, and COLLECT_STATE
												// then redraws the icon.
												if(mGoodsDetailAllInfo.getIsfavorite()==0){
												
													LogUtil.showToast("收藏成功");
													mGoodsDetailAllInfo.setIsfavorite(1);
												}
												else{
													LogUtil.showToast("取消收藏");
													mGoodsDetailAllInfo.setIsfavorite(0);
												}
													handler.obtainMessage(COLLECT_STATE)
														.sendToTarget();
												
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

	/**
	 * 添加购物车
	 * 
	 * @param id
	 *            :商品规格id
	 */
	private void addCart(String id) {

		try {
			if (HttpUtil.haveInternet(context)) {
				RequestParams requestParams = new RequestParams();
				// For a product without specs, optionid is the goods id itself (see onClick);
				// total is the chosen quantity.
				requestParams.put("goodsid", goodsId);
				requestParams.put("optionid", id);
				requestParams.put("total", String.valueOf(buyNum));

				QushanApplication.client.addHeader(
						"User-ID",
						MemberUtil.getMemberInfo(context).getUserId()
								.isEmpty() ? "" : MemberUtil
								.getMemberInfo(context).getUserId());
				QushanApplication.client.addHeader(
						"Authorization",
						MemberUtil.getMemberInfo(context).getToken().isEmpty() ? ""
								: MemberUtil.getMemberInfo(context).getToken());

				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client
						.post(context, "https://api.shop.example/Shop/cart", requestParams,
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(String content) {
										super.onSuccess(content);
										try {
											DialogUtil.hideHubWaitDialog();
											JSONObject obj = new JSONObject(content);
											
											// Cleared for error replies as well, so a later spec
											// choice from the popup does not add to the cart
											// again.
											isClickAddcart = false;

											if (obj.has("status")) {
												LogUtil.showToast(obj
														.getString("message"));

											} else {
												// The animation runs from the button to the badge;
												// NUM_UPDATE is delayed 1000 ms so that the badge
												// count changes after it.
												cartAnimation = new ShoppingCartAnim(
														GoodsDetailActivity.this);
												cartAnimation.startAnim(
														mAddCartBt, badgeView);
												handler.sendEmptyMessageDelayed(NUM_UPDATE, 1000);
												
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

	/**
	 * 获取购物车内商品数量
	 */
	private void getCartNum() {
		try {
			if (HttpUtil.haveInternet(context)) {
				QushanApplication.client.addHeader(
						"User-ID",
						MemberUtil.getMemberInfo(context).getUserId()
								.isEmpty() ? "" : MemberUtil
								.getMemberInfo(context).getUserId());
				QushanApplication.client.addHeader(
						"Authorization",
						MemberUtil.getMemberInfo(context).getToken().isEmpty() ? ""
								: MemberUtil.getMemberInfo(context).getToken());

				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client.get(context,
						"https://api.shop.example/Shop/cart_goods_count",
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								try {
									DialogUtil.hideHubWaitDialog();
									JSONObject obj = new JSONObject(content);
									if (obj.has("status")) {
										LogUtil.showToast(obj
												.getString("message"));
									} else {
										// The count is kept as text for NUM_UPDATE; "0" hides the
										// badge and any other value is shown as is.
										cartcount = obj.getString("cartcount");
										if(!cartcount.equals("0")){
											badgeView.setText(cartcount);
											badgeView.setVisibility(View.VISIBLE);
										}else{
											badgeView.setVisibility(View.INVISIBLE);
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
			} else {
				LogUtil.showTost(R.string.http_no_net);
			}
		} catch (Exception error) {
			LogUtil.showTost(error.toString());
		}
	}

	/**
	 * Main-thread handler to which every asynchronous path reports; the spec popup and share
	 * dialog get it in their constructors and post back to it.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REQUEST_SUCCESS: {
				mAllRl.setVisibility(View.VISIBLE);
				mAllFl.setVisibility(View.VISIBLE);
				showBanner(mGoodsDetailAllInfo.getPics());

				mGoodsNameTv.setText(mGoodsDetailAllInfo.getGoods().getTitle());

				//没有市场价
				if(mGoodsDetailAllInfo.getGoods().getMarketprice().equals(mGoodsDetailAllInfo.getGoods().getProductprice())||mGoodsDetailAllInfo.getGoods().getProductprice().equals("0.00")){
					mOldHintTv.setVisibility(View.GONE);
					mGoodsOldPriceTv.setVisibility(View.GONE);
					 
				}else{
					mGoodsOldPriceTv.setText(context.getResources().getString(R.string.rmb)+ mGoodsDetailAllInfo.getGoods().getProductprice());
					mOldHintTv.setVisibility(View.VISIBLE);
				}
				mGoodsNewPriceTv.setText(context.getResources().getString(R.string.rmb)+ mGoodsDetailAllInfo.getGoods().getMarketprice());
				mGoodsOldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 删除线
				repertory_tv.setText("库存:"+mGoodsDetailAllInfo.getGoods().getTotal());//库存
				sales_tv.setText("销量:"+mGoodsDetailAllInfo.getGoods().getSales());//销量
				unit_tv.setText("单位:"+mGoodsDetailAllInfo.getGoods().getUnit());//单位
				
				//满减赠信息
				String enoughfree_str="";
				// The store-wide rule is added only when enabled (1) with a positive order amount;
				// the per-item count and amount rules follow, joined by ", ". For example, with
				// ednum 2 and no other rule the text is "单品满2件包邮", and an empty result hides the
				// whole row.
				if(mGoodsDetailAllInfo.getSaleset().getEnoughfree()==1){
					if(mGoodsDetailAllInfo.getSaleset().getEnoughorder()>0){
					enoughfree_str="全场满"+DoubleUtil.convert2dot(mGoodsDetailAllInfo.getSaleset().getEnoughorder())+"元包邮";
					
					}
				}
				if(mGoodsDetailAllInfo.getGoods().getEdnum()>0){
					if(!enoughfree_str.isEmpty()){
						enoughfree_str=enoughfree_str+", 单品满"+mGoodsDetailAllInfo.getGoods().getEdnum()+"件包邮";
					}else{
						enoughfree_str="单品满"+mGoodsDetailAllInfo.getGoods().getEdnum()+"件包邮";
					}
				}
				if(mGoodsDetailAllInfo.getGoods().getEdmoney()>0){
					if(!enoughfree_str.isEmpty()){
						enoughfree_str=enoughfree_str+", 单品满"+mGoodsDetailAllInfo.getGoods().getEdmoney()+"元包邮";
					}else{
						enoughfree_str="单品满"+mGoodsDetailAllInfo.getGoods().getEdmoney()+"元包邮";
					}
				}
				if(enoughfree_str.isEmpty()){
					enoughfree_ly.setVisibility(View.GONE);
				}else{
					enoughfree_ly.setVisibility(View.VISIBLE);
					enoughfree_tv.setText(enoughfree_str);
				}
				
				if (mGoodsDetailAllInfo.getIsfavorite() == 0) {//收藏
					mCollectIv.setImageResource(R.mipmap.collect_f);
				} else {
					mCollectIv.setImageResource(R.mipmap.collect_t);
				}

				// The description pane loads a web page for this goods id rather than content from
				// the parsed reply.
				WebviewUtil.urlWebView(UrlConstant.SHOP_DETAIL_URL + "?goodsid="
						+ goodsId, mIntroductionWebview, context);
			}
				break;

				
			case COLLECT_STATE:
				if (mGoodsDetailAllInfo.getIsfavorite() == 0) {
					mCollectIv.setImageResource(R.mipmap.collect_f);
				} else {
					mCollectIv.setImageResource(R.mipmap.collect_t);
				}
				break;

			case DIALOG_SHARE_SUCCESS:

				String type = (String) msg.obj;
				// "weixin" sends to a chat session and "pengyou" to the timeline; the flag must be
				// set before ShareWeixin because the SHARE_WEIXIN branch reads it later.
				if (type.equals("weixin")) {

					isWeiXinFriend = false;
					ShareWeixin();
				} else if (type.equals("pengyou")) {
					isWeiXinFriend = true;
					ShareWeixin();

				}
				break;
			case SHARE_WEIXIN:
				Bundle data = new Bundle();

				data = msg.getData();

				Bitmap bmp = data.getParcelable("bitmap");

				String url;
				// Without share info, a fixed URL is used and the product title becomes the
				// message title.
				if (mShareInfo != null) {
					url = mShareInfo.getUrl();
				} else {
					url = "https://api.shop.example";
				}

				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msgShare = new WXMediaMessage(webpage);

				if (isWeiXinFriend) {
					msgShare.title = mShareInfo != null ? mShareInfo.getDesc()
							: mGoodsDetailAllInfo.getGoods().getTitle();
				} else {
					msgShare.title = mShareInfo != null ? mShareInfo.getTitle()
							: mGoodsDetailAllInfo.getGoods().getTitle();
				}

				msgShare.description = mShareInfo != null ? mShareInfo.getDesc()
						: "取膳";

				// The downloaded bitmap becomes the thumbnail bytes; the current time in
				// milliseconds is used as the request's transaction id.
				msgShare.thumbData = Bimp.getBitmapBytes(bmp, false);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msgShare;
				if (isWeiXinFriend) {
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				} else {
					req.scene = SendMessageToWX.Req.WXSceneSession;
				}
				api.sendReq(req);

				break;

			case CHECK_SKU_NOSUCCESS:
			case CHECK_SKU_SUCCESS:
				// The popup's choice replaces skuId and buyNum whichever code it is sent with.
				popInfo = (OptionsInfo) msg.obj;
				skuId = popInfo.getId();
				buyNum = popInfo.getNum();

				// A non-empty title marks a real spec: its prices, stock and weight replace the
				// product-level values, and the weight is shown in grams as the unit; without a
				// title only the count is shown.
				if (popInfo.getTitle() != null	&& !popInfo.getTitle().isEmpty()) {
					mGoodsNewPriceTv.setText(context.getResources().getString(	R.string.rmb)+ popInfo.getMarketprice());
					mGoodsOldPriceTv.setText(context.getResources().getString(	R.string.rmb)+ popInfo.getProductprice());
					
					mGoodsOldPriceTv.getPaint().setFlags(	Paint.STRIKE_THRU_TEXT_FLAG);
					mSkunameTv.setText(popInfo.getTitle()+ "(" + popInfo.getNum() + "件)");
					
					repertory_tv.setText("库存:"+popInfo.getStock());
					unit_tv.setText("单位:"+HelpUtil.getNum(popInfo.getWeight())+"g");
					
				} else {
					mSkunameTv.setText("(" + popInfo.getNum() + "件)");
				}
				
				// Only a choice confirmed after the add-cart button (isClickAddcart) triggers addCart;
				// a choice made from the spec row just updates the display.
				if (msg.what == CHECK_SKU_SUCCESS && popInfo.getTitle() != null	&& !popInfo.getTitle().isEmpty()&&isClickAddcart) {
					addCart(skuId);
				}
				
				break;
				

			case LOOK_GOODS_DETAIL:
				// 1 means the description pane is in front, so the up arrow is shown; 2 means the
				// first pane is back, so it is hidden.
				int action = msg.arg1;
				if (action == 1) {
					mTitleTv.setText("图文详情");
					center_hint_tv.setText("查看菜品详情");
					mUpIv.setVisibility(View.VISIBLE);
					
				} else if (action == 2) {
					mTitleTv.setText("菜品详情");
					center_hint_tv.setText("查看图文详情");
					mUpIv.setVisibility(View.GONE);
				}
				break;
				
				
			case BACK_TOP:
				// Checks, 300 ms from now in uptime, whether the container is back on its first
				// view (mCurrentViewIndex 0). If it is not, canSwitch is released and clickbt runs again.
				// The drag therefore repeats until index 0 is reached, and each try schedules
				// another check. Exceptions here are swallowed.
				handler.postAtTime(new Runnable() {
					@Override
					public void run() {
						try {
							System.out.println("ScrollViewContainer.mCurrentViewIndex__>"+ScrollViewContainer.mCurrentViewIndex);
							if (ScrollViewContainer.mCurrentViewIndex == 0) {
								System.out.println("翻页完成");
								mTitleTv.setText("菜品详情");
								mUpIv.setVisibility(View.GONE);
								canSwitch = true;
							} else {
								mTitleTv.setText("图文详情");

								mUpIv.setVisibility(View.VISIBLE);
								System.out.println("翻页失败");
								System.out.println("ScrollViewContainer__>"+ ScrollViewContainer.mCurrentViewIndex);
								canSwitch = true;
								clickbt();
							}

						} catch (Exception e) {

						}
					}
				}, SystemClock.uptimeMillis() + 300);
				break;
				
			// cartcount is "" until getCartNum succeeds and again once the screen is destroyed;
			// the badge is then left to the next count.
			// Example: cartcount "2" and buyNum 3 give a badge of 5 and set cartcount to "5", so a
			// later add counts from the new total.
			case NUM_UPDATE:
				if (cartcount.isEmpty()) {
					break;
				}
				badgeView.setText(String.valueOf(Integer.valueOf(cartcount)+buyNum));
				badgeView.setVisibility(View.VISIBLE);
				cartcount = String.valueOf(Integer.valueOf(cartcount)+buyNum);
				break;
				
				
			default:
				break;
			}
		}
	};

}
