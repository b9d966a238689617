/*
 * Shows the credits shop. `initView` binds the views, and `initData` puts the stored member's id
 * and token on the shared HTTP client as headers, then GETs the shop data. A reply without
 * "status" is parsed into `mLuzhuShopInfo`, and `INIT_DATA_SUCCESS` is posted to `handler`, which
 * fills the profile header and the two gift lists. `mLuzhuShopInfo` is null until that load
 * succeeds, and both `handler` and the detail-row click read it.
 */
package com.elverix.qushan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.LuzhuShopAdapter;
import com.elverix.qushan.info.mainLuzhuShop.LuzhuShopInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.view.ListViewForScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class LuzhuShopActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView mBackIv;
	private TextView mRecordTv, mUserMobileTv, mUserLevelTv, mLuzhuNumTv;
	private ScrollView mScrollvewAll;
	private LinearLayout mLuzhuShopDetailLy;
	private ImageView mPersonalHeadIv;
	private ListViewForScrollView mRecreationListview, mGoodsListview;
	private LuzhuShopAdapter mRecreationAdapter, mGoodsAdapter;
	/**
	 * The only message `handler` acts on; any other `what` value is ignored.
	 */
	private static final int INIT_DATA_SUCCESS = 0;
	private LuzhuShopInfo mLuzhuShopInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luzhu_shop);
		initView();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.record_tv:
			LogUtil.showNotbuilding();
			break;
		case R.id.luzhu_shop_detail_ly:
			Intent intent = new Intent(this, MyPointActivity.class);
			// Opens the points screen with the member's credit1 value passed as "point_value".
			// This relies on the shop data having loaded.
			intent.putExtra("point_value", mLuzhuShopInfo.getMember_info().getCredit1());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void initView() {
		mScrollvewAll = (ScrollView) findViewById(R.id.scrollvew_all);
		mLuzhuShopDetailLy = (LinearLayout) findViewById(R.id.luzhu_shop_detail_ly);
		mBackIv = (ImageView) findViewById(R.id.back_iv);
		mPersonalHeadIv = (ImageView) findViewById(R.id.personal_head_iv);
		mRecordTv = (TextView) findViewById(R.id.record_tv);
		mUserMobileTv = (TextView) findViewById(R.id.user_mobile_tv);
		mUserLevelTv = (TextView) findViewById(R.id.user_level_tv);
		mLuzhuNumTv = (TextView) findViewById(R.id.luzhu_num_tv);
		mRecreationListview = (ListViewForScrollView) findViewById(R.id.recreation_rechange_listview);
		mGoodsListview = (ListViewForScrollView) findViewById(R.id.rechange_goods_listview);
		mBackIv.setOnClickListener(this);
		mRecordTv.setOnClickListener(this);
		mLuzhuShopDetailLy.setOnClickListener(this);
	}

	/**
	 * Created on the UI thread, so `handleMessage` runs there and may touch the views. It runs
	 * only after `mLuzhuShopInfo` has been assigned in `initData`.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_DATA_SUCCESS:
				// The scroll view is made visible here, after the data arrives, and is scrolled to
				// y 20 first.
				mScrollvewAll.smoothScrollTo(0, 20);
				mScrollvewAll.setVisibility(View.VISIBLE);
				// An empty avatar URL falls back to the bundled circular head image; otherwise the
				// shared image loader fetches it with the app-wide display options.
				if (!mLuzhuShopInfo.getMember_info().getAvatar().isEmpty()) {
					QushanApplication.imageLoader.displayImage(mLuzhuShopInfo
							.getMember_info().getAvatar(),
							mPersonalHeadIv,
							QushanApplication.options);
				} else {
					mPersonalHeadIv.setImageResource(R.mipmap.head_img_circular);
				}
				mUserMobileTv.setText(mLuzhuShopInfo.getMember_info().getMobile());
				mLuzhuNumTv.setText(mLuzhuShopInfo.getMember_info().getCredit1());
				mUserLevelTv.setText(mLuzhuShopInfo.getLevel().getLevelname());
				// The same adapter class serves both lists: ticket gifts in the recreation list
				// and goods gifts in the goods list.
				mRecreationAdapter = new LuzhuShopAdapter(context, mLuzhuShopInfo.getGifts_ticket());
				mRecreationListview.setAdapter(mRecreationAdapter);
				mGoodsAdapter = new LuzhuShopAdapter(context, mLuzhuShopInfo.getGifts_goods());
				mGoodsListview.setAdapter(mGoodsAdapter);
				break;
			}
		}
	};

	private void initData() {
		try {
			if (HttpUtil.haveInternet(context)) {
				RequestParams requestParams = new RequestParams();
				// `addHeader` sets headers on the shared client, not on this request alone, so
				// User-ID and Authorization stay on later requests through the same client. An
				// empty stored id or token is sent as an empty header value.
				QushanApplication.client
				.addHeader("User-ID",
						MemberUtil.getMemberInfo(context).getUserId()
								.isEmpty() ? "" : MemberUtil
								.getMemberInfo(context).getUserId());
		QushanApplication.client
				.addHeader("Authorization",
						MemberUtil.getMemberInfo(context).getToken()
								.isEmpty() ? "" : MemberUtil
								.getMemberInfo(context).getToken());
				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client.get(context, "https://api.shop.example/CreditsShop", requestParams,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								try {
									DialogUtil.hideHubWaitDialog();
									// A body with a "status" key is treated as an error, and its
									// message is shown. Any other body is parsed whole as
									// LuzhuShopInfo.
									if (new JSONObject(content).has("status")) {
										JSONObject json = new JSONObject(content
												.toString());
										LogUtil.showToast(json.getString("message"));
									} else {
										// The whole body is mapped onto `LuzhuShopInfo`. If
										// parsing throws, the catch below only closes the wait
										// dialog and no message is posted.
										mLuzhuShopInfo = GsonUtil
												.stringToClass(
														LuzhuShopInfo.class,
														content);
										handler.obtainMessage(INIT_DATA_SUCCESS).sendToTarget();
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
