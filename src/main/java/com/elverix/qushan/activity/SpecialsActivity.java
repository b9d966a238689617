/*
 * Shows one specials page. The id from the launching intent is sent as a GET request, and the JSON
 * reply is parsed into a SpecialInfo. A Handler message then fills in the title, cover image,
 * goods grid and list of other specials. Picking an entry in that list swaps the shared specialId
 * and reruns the same request in place, so the page reloads without starting another activity.
 */
package com.elverix.qushan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.OtherSpecialAdapter;
import com.elverix.qushan.adapter.SpecialGoodsAdapter;
import com.elverix.qushan.info.mainSpecial.SpecialInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.util.ViewHelpUtil;
import com.elverix.qushan.view.ListViewForScrollView;
import com.elverix.qushan.view.MyGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class SpecialsActivity extends BaseActivity implements View.OnClickListener {

	private static final int INIT_SUCCESS = 0;
	private ImageView mBackIv;
	private ImageView mAdvIv;
	private TextView mTitleTv;
	private MyGridView mGoodsGridview;
	private ListViewForScrollView mOtherSpecialList;
	private SpecialInfo mSpecialInfo;
	private ScrollView mAllScrollview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special);
		// Assumes the launching intent carries extras with an "id" string, since initData sends
		// this field as the request parameter.
		specialId = this.getIntent().getExtras().getString("id");
		initView();
		initData();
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
		mBackIv = (ImageView) findViewById(R.id.back_iv);
		mAdvIv = (ImageView) findViewById(R.id.adv_iv);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mGoodsGridview = (MyGridView) findViewById(R.id.goods_gridview);
		mOtherSpecialList = (ListViewForScrollView) findViewById(R.id.other_special_list);
		mAllScrollview = (ScrollView) findViewById(R.id.all_scrollview);
		mBackIv.setOnClickListener(this);
		mOtherSpecialList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes other_specials from the last loaded reply. The title is set
				// at once, and handleMessage later replaces it with the title from the new reply.
				specialId = mSpecialInfo.getOther_specials().get(position)
						.getId() + "";
				mTitleTv.setText(mSpecialInfo.getOther_specials().get(position)
						.getTitle());
				// Scrolls back to the top so the newly requested special is seen from its
				// beginning.
				mAllScrollview.scrollTo(0, 0);
				initData();
			}
		});
	}

	/**
	 * Holds the id of the special to request. It is replaced in onCreate and on each click in the
	 * other-specials list.
	 */
	private String specialId = "";

	private void initData() {
		try {
			if (HttpUtil.haveInternet(context)) {
				RequestParams requestParams = new RequestParams();
				requestParams.put("id", specialId);
				// Both headers are set on the application-wide client before each request. An
				// empty user id or token is sent as an empty header value.
				QushanApplication.client.addHeader("User-ID", MemberUtil
						.getMemberInfo(context).getUserId().isEmpty() ? ""
						: MemberUtil.getMemberInfo(context).getUserId());
				QushanApplication.client.addHeader("Authorization", MemberUtil
						.getMemberInfo(context).getToken().isEmpty() ? ""
						: MemberUtil.getMemberInfo(context).getToken());
				// The dialog is hidden on success, on a parsing exception and on network failure.
				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client.get(context,
						"https://api.example/Home/specials", requestParams,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								try {
									DialogUtil.hideHubWaitDialog();
									JSONObject obj = new JSONObject(content);
									// A reply with a "message" key is treated as a server-side
									// error and shown as a toast instead of being parsed.
									if (obj.has("message")) {
										LogUtil.showToast(obj
												.getString("message"));
									} else {
										mSpecialInfo = GsonUtil
												.stringToClass(
														SpecialInfo.class,
														content);
										// The view updates are done in handler on the main thread,
										// after mSpecialInfo has been assigned.
										handler.obtainMessage(INIT_SUCCESS)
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
				// With no network no request is sent and the current page is left unchanged.
				LogUtil.showTost(R.string.http_no_net);
			}
		} catch (Exception error) {
			LogUtil.showTost(error.toString());
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_SUCCESS:
				mAllScrollview.setVisibility(View.VISIBLE);
				mTitleTv.setText(mSpecialInfo.getTitle());
				SpecialGoodsAdapter mMainRecommandGoodsAdapter = new SpecialGoodsAdapter(
						context, mSpecialInfo.getList());
				mGoodsGridview.setAdapter(mMainRecommandGoodsAdapter);
				OtherSpecialAdapter mOtherSpecialAdapter = new OtherSpecialAdapter(
						context, mSpecialInfo.getOther_specials(), handler);
				mOtherSpecialList.setAdapter(mOtherSpecialAdapter);
				// The cover keeps a 600:281 width-to-height ratio with integer division, e.g. a
				// screen width of 1080 gives a height of 1080*281/600 = 505.
				ViewHelpUtil.setViewLayoutParams(mAdvIv,
						QushanApplication.screenWidth,
						QushanApplication.screenWidth * 281 / 600);
				QushanApplication.imageLoader.displayImage(
						mSpecialInfo.getCover(), mAdvIv,
						QushanApplication.options);

				break;
			}
		};
	};
}
