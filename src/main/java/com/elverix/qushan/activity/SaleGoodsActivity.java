/*
 * Shows a sale page made of three fixed "explosion" slots and three grid sections: discount,
 * buy-one-get-one and half price. onCreate binds the views and then calls initData, which fetches
 * JSON from the daily specials endpoint and parses it into mSaleGoodsInfo. initData then posts
 * INIT_SUCCESS to the handler, which fills each section, hides the ones without enough data,
 * closes the wait dialog and shows the scroll view. onClick reads the same mSaleGoodsInfo
 * explosion list to open detail pages, so those taps depend on the response having been parsed.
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
import com.elverix.qushan.adapter.SaleGoodsAdapter;
import com.elverix.qushan.info.mainFragment.SaleGoodsInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.view.CircalImageView;
import com.elverix.qushan.view.MyGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class SaleGoodsActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout mSaleGoodsExplosionLy;
	private LinearLayout mSaleGoodsDiscountLy;
	private LinearLayout mSaleGoodsBuy1get1Ly;
	private LinearLayout mSaleGoodsHalfpriceLy;

	private CircalImageView mOneExplosionIv;
	private CircalImageView mTwoExplosionIv;
	private CircalImageView mThreeExplosionIv;

	private ImageView mOneExplosionGoneIv;
	private ImageView mTwoExplosionGoneIv;
	private ImageView mThreeExplosionGoneIv;

	private TextView one_explosion_name_tv;
	private TextView one_explosion_price_tv;
	private TextView two_explosion_name_tv;
	private TextView two_explosion_price_tv;
	private TextView three_explosion_name_tv;
	private TextView three_explosion_price_tv;

	private MyGridView discount_gridview;
	private MyGridView buy1get1_gridview;
	private MyGridView halfprice_gridview;

	/**
	 * Parsed response. It stays null until onSuccess parses a reply without a "status" key, and
	 * both the handler and onClick read it afterwards.
	 */
	private SaleGoodsInfo mSaleGoodsInfo;

	private SaleGoodsAdapter mDiscountSaleGoodsAdapter;
	private SaleGoodsAdapter mBuy1get1SaleGoodsAdapter;
	private SaleGoodsAdapter mHalfpriceSaleGoodsAdapter;

	/**
	 * The only message code the handler acts on; any other code falls to the default branch and
	 * does nothing.
	 */
	private static final int INIT_SUCCESS = 0;

	private ImageView back_iv;

	private ScrollView all_scrollview;

	/**
	 * The handler is created while the activity is being constructed, so it runs on that thread's
	 * looper. The response callback posts INIT_SUCCESS here instead of changing views itself.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// An explosion list with fewer than three items hides the whole explosion container,
			// so the fixed indexes 0, 1 and 2 below are only reached when all three exist.
			case INIT_SUCCESS:
				// The explosion section shows only with an item for each of its three slots.
				if (mSaleGoodsInfo.getGoods_explosion() != null
						&& mSaleGoodsInfo.getGoods_explosion().size() > 2) {
					QushanApplication.imageLoader.displayImage(mSaleGoodsInfo
							.getGoods_explosion().get(0).getThumb(),
							mOneExplosionIv, QushanApplication.options);
					QushanApplication.imageLoader.displayImage(mSaleGoodsInfo
							.getGoods_explosion().get(1).getThumb(),
							mTwoExplosionIv, QushanApplication.options);
					QushanApplication.imageLoader.displayImage(mSaleGoodsInfo
							.getGoods_explosion().get(2).getThumb(),
							mThreeExplosionIv, QushanApplication.options);
					// A gone marker is only ever switched to VISIBLE here and never reset. Its
					// starting visibility comes from the layout.
					if (mSaleGoodsInfo.getGoods_explosion().get(0).isHasGone())
						mOneExplosionGoneIv.setVisibility(View.VISIBLE);
					if (mSaleGoodsInfo.getGoods_explosion().get(1).isHasGone())
						mTwoExplosionGoneIv.setVisibility(View.VISIBLE);
					if (mSaleGoodsInfo.getGoods_explosion().get(2).isHasGone())
						mThreeExplosionGoneIv.setVisibility(View.VISIBLE);
					one_explosion_name_tv.setText(mSaleGoodsInfo
							.getGoods_explosion().get(0).getTitle());
					two_explosion_name_tv.setText(mSaleGoodsInfo
							.getGoods_explosion().get(1).getTitle());
					three_explosion_name_tv.setText(mSaleGoodsInfo
							.getGoods_explosion().get(2).getTitle());
					// The price text is the R.string.rmb text followed directly by the market
					// price, joined with no separator.
					one_explosion_price_tv.setText(getResources().getString(
							R.string.rmb)
							+ mSaleGoodsInfo.getGoods_explosion().get(0)
									.getMarketprice());
					two_explosion_price_tv.setText(getResources().getString(
							R.string.rmb)
							+ mSaleGoodsInfo.getGoods_explosion().get(1)
									.getMarketprice());
					three_explosion_price_tv.setText(getResources().getString(
							R.string.rmb)
							+ mSaleGoodsInfo.getGoods_explosion().get(2)
									.getMarketprice());
				} else
					mSaleGoodsExplosionLy.setVisibility(View.GONE);

				// Each grid section uses the same rule: a null or empty list hides its container.
				// Otherwise the section gets a new SaleGoodsAdapter wrapping that list.
				if (mSaleGoodsInfo.getGoods_discount() != null
						&& mSaleGoodsInfo.getGoods_discount().size() > 0) {
					mDiscountSaleGoodsAdapter = new SaleGoodsAdapter(context,
							mSaleGoodsInfo.getGoods_discount());
					discount_gridview.setAdapter(mDiscountSaleGoodsAdapter);
				} else
					mSaleGoodsDiscountLy.setVisibility(View.GONE);

				if (mSaleGoodsInfo.getGoods_buy1get1() != null
						&& mSaleGoodsInfo.getGoods_buy1get1().size() > 0) {
					mBuy1get1SaleGoodsAdapter = new SaleGoodsAdapter(context,
							mSaleGoodsInfo.getGoods_buy1get1());
					buy1get1_gridview.setAdapter(mBuy1get1SaleGoodsAdapter);
				} else
					mSaleGoodsBuy1get1Ly.setVisibility(View.GONE);

				if (mSaleGoodsInfo.getGoods_halfprice() != null
						&& mSaleGoodsInfo.getGoods_halfprice().size() > 0) {
					mHalfpriceSaleGoodsAdapter = new SaleGoodsAdapter(context,
							mSaleGoodsInfo.getGoods_halfprice());
					halfprice_gridview.setAdapter(mHalfpriceSaleGoodsAdapter);
				} else
					mSaleGoodsHalfpriceLy.setVisibility(View.GONE);

				// On the success path, this is where the wait dialog is closed. The scroll view is
				// made visible only here.
				DialogUtil.hideHubWaitDialog();
				all_scrollview.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_goods);

		initView();
		initData();
	}

	/**
	 * Back closes the activity. Each explosion image opens GoodsDetailActivity with the id of the
	 * item at the matching index (0, 1 or 2), passed under the "goods_detail_id" extra.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.one_explosion_iv:
			Intent intent = new Intent(SaleGoodsActivity.this,
					GoodsDetailActivity.class);
			intent.putExtra("goods_detail_id", mSaleGoodsInfo
					.getGoods_explosion().get(0).getId());
			startActivity(intent);
			break;
		case R.id.two_explosion_iv:
			Intent secondExplosionIntent = new Intent(SaleGoodsActivity.this,
					GoodsDetailActivity.class);
			secondExplosionIntent.putExtra("goods_detail_id", mSaleGoodsInfo
					.getGoods_explosion().get(1).getId());
			startActivity(secondExplosionIntent);
			break;
		case R.id.three_explosion_iv:
			Intent thirdExplosionIntent = new Intent(SaleGoodsActivity.this,
					GoodsDetailActivity.class);
			thirdExplosionIntent.putExtra("goods_detail_id", mSaleGoodsInfo
					.getGoods_explosion().get(2).getId());
			startActivity(thirdExplosionIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Binds every view field from activity_sale_goods. It must run before initData, because the
	 * handler writes into these fields.
	 */
	private void initView() {
		all_scrollview = (ScrollView) findViewById(R.id.all_scrollview);
		back_iv = (ImageView) findViewById(R.id.back_iv);

		mOneExplosionIv = (CircalImageView) findViewById(R.id.one_explosion_iv);
		mTwoExplosionIv = (CircalImageView) findViewById(R.id.two_explosion_iv);
		mThreeExplosionIv = (CircalImageView) findViewById(R.id.three_explosion_iv);

		mOneExplosionGoneIv = (ImageView) findViewById(R.id.one_explosion_gone_iv);
		mTwoExplosionGoneIv = (ImageView) findViewById(R.id.two_explosion_gone_iv);
		mThreeExplosionGoneIv = (ImageView) findViewById(R.id.three_explosion_gone_iv);

		mSaleGoodsExplosionLy = (LinearLayout) findViewById(R.id.sale_goods_explosion_ly);
		mSaleGoodsDiscountLy = (LinearLayout) findViewById(R.id.sale_goods_discount_ly);
		mSaleGoodsBuy1get1Ly = (LinearLayout) findViewById(R.id.sale_goods_buy1get1_ly);
		mSaleGoodsHalfpriceLy = (LinearLayout) findViewById(R.id.sale_goods_halfprice_ly);

		one_explosion_name_tv = (TextView) findViewById(R.id.one_explosion_name_tv);
		one_explosion_price_tv = (TextView) findViewById(R.id.one_explosion_price_tv);
		two_explosion_name_tv = (TextView) findViewById(R.id.two_explosion_name_tv);
		two_explosion_price_tv = (TextView) findViewById(R.id.two_explosion_price_tv);
		three_explosion_name_tv = (TextView) findViewById(R.id.three_explosion_name_tv);
		three_explosion_price_tv = (TextView) findViewById(R.id.three_explosion_price_tv);

		discount_gridview = (MyGridView) findViewById(R.id.discount_gridview);
		buy1get1_gridview = (MyGridView) findViewById(R.id.buy1get1_gridview);
		halfprice_gridview = (MyGridView) findViewById(R.id.halfprice_gridview);

		mOneExplosionIv.setType(1);
		mTwoExplosionIv.setType(1);
		mThreeExplosionIv.setType(1);

		// The activity itself is the single click listener for the back button and the three
		// explosion images. The grid views get no listener here.
		back_iv.setOnClickListener(this);
		mOneExplosionIv.setOnClickListener(this);
		mTwoExplosionIv.setOnClickListener(this);
		mThreeExplosionIv.setOnClickListener(this);
	}

	/**
	 * Loading only starts when HttpUtil reports a connection. Without one, a no-network toast is
	 * shown, and no dialog or request is made.
	 */
	private void initData() {
		try {
			if (HttpUtil.haveInternet(context)) {
				RequestParams requestParams = new RequestParams();
				// User-ID and Authorization come from the stored member info. They are added to
				// the shared client, so they also go out with that client's later requests.
				QushanApplication.client.addHeader("User-ID", MemberUtil
						.getMemberInfo(context).getUserId().isEmpty() ? ""
						: MemberUtil.getMemberInfo(context).getUserId());
				QushanApplication.client.addHeader("Authorization", MemberUtil
						.getMemberInfo(context).getToken().isEmpty() ? ""
						: MemberUtil.getMemberInfo(context).getToken());
				// The INIT_SUCCESS handler, an error reply, onFailure or a parse error closes this
				// dialog.
				DialogUtil.showHubWaitDialog(context, "加载中...");
				// GET request with empty parameters. The result arrives in the callbacks below,
				// not in this method.
				QushanApplication.client.get(context,
						"https://api.shop.example/Home/daily_specials",
						requestParams, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								try {
									// A body with a "status" key counts as an error reply. Its
									// "message" field is shown as a toast and nothing is parsed.
									if (new JSONObject(content).has("status")) {
										DialogUtil.hideHubWaitDialog();
										LogUtil.showToast(new JSONObject(
												content).getString("message"));
									} else {
										// The whole body is mapped onto SaleGoodsInfo. A mapping
										// failure lands in the catch below, which closes the
										// dialog silently.
										mSaleGoodsInfo = GsonUtil
												.stringToClass(
														SaleGoodsInfo.class,
														content);
										// The message goes to the handler above, so the views are
										// filled on the handler's thread rather than in this
										// callback.
										handler.obtainMessage(INIT_SUCCESS)
												.sendToTarget();
									}
								} catch (Exception e) {
									// Any exception here, whether from JSON, the message field or
									// the Gson parse, only closes the dialog. Nothing is shown,
									// and the scroll view stays as it was.
									DialogUtil.hideHubWaitDialog();
								}
							}

							// A failed request only closes the wait dialog. There is no retry or
							// toast, so the page keeps its hidden sections.
							@Override
							public void onFailure(Throwable error) {
								super.onFailure(error);
								DialogUtil.hideHubWaitDialog();
							}
						});
			} else
				LogUtil.showTost(R.string.http_no_net);
		} catch (Exception error) {
			// Errors thrown while preparing the request, such as reading member info, are shown as
			// a toast of the exception text.
			LogUtil.showTost(error.toString());
		}
	}
}
