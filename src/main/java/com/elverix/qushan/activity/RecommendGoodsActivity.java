/*
 * Shows the goods list for one recommendation tag. onCreate reads the "type" extra, initView binds
 * the views and refresh listener, and initData GETs Home/tags with that type. A response without a
 * "message" key is parsed into mTagsInfo, and the handler's INIT_SUCCESS branch sets the title,
 * sizes and loads the banner image, and attaches the goods adapter. Pull-to-refresh and load-more
 * only close their indicators and fetch nothing new.
 */
package com.elverix.qushan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.RecommandGoodsAdapter;
import com.elverix.qushan.info.mainRecommend.TagsInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.util.ViewHelpUtil;
import com.elverix.qushan.view.pulltorefreshview.PullToRefreshLayout;
import com.elverix.qushan.view.pulltorefreshview.PullableUpGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class RecommendGoodsActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBackIv;
	private ImageView mAdvIv;
	private TextView mTitleTv;
	private TextView mEmptyTv;
	private PullToRefreshLayout mFreshLy;
	private PullableUpGridView mGoodsGridview;
	private TagsInfo mTagsInfo;
	
	private String type;
	private static final int INIT_SUCCESS = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		
		// Requires extras with "type"; the value is sent unchanged as the query parameter.
		type = getIntent().getExtras().getString("type");
		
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
		mEmptyTv = (TextView) findViewById(R.id.empty_tv);
		mFreshLy = (PullToRefreshLayout) findViewById(R.id.fresh_ly);
		mGoodsGridview = (PullableUpGridView) findViewById(R.id.type_goods_listview);
		mBackIv.setOnClickListener(this);
		mFreshLy.setOnRefreshListener(new MyrefreshListner());
	}
	
	/**
	 * Runs on the main thread, so the network callback posts here before updating views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_SUCCESS:
				mTitleTv.setText(mTagsInfo.getTitle());
				// Banner height keeps a 640:200 ratio to screen width; for a 1080-pixel screen,
				// 1080*200/640 = 337 with integer division, multiplying first to keep precision.
				ViewHelpUtil.setViewLayoutParams(mAdvIv, QushanApplication.screenWidth, QushanApplication.screenWidth*200/640);
				QushanApplication.imageLoader.displayImage(mTagsInfo.getCover(), mAdvIv, QushanApplication.options);
				// The empty text shows when the tag's list has no goods.
				mGoodsGridview.setEmptyView(mEmptyTv);
				RecommandGoodsAdapter mMainRecommandGoodsAdapter = new RecommandGoodsAdapter(context, mTagsInfo.getList());
				mGoodsGridview.setAdapter(mMainRecommandGoodsAdapter);
				break;
			default:
				break;
			}
		}
	};

	private void initData() {
		try {
			if (HttpUtil.haveInternet(context)) {
				RequestParams params = new RequestParams();
				params.put("type", type);
				QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty()? "" : MemberUtil.getMemberInfo(context).getUserId());
				QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty()? "" : MemberUtil.getMemberInfo(context).getToken());
				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client.get(context, "https://api.example/Home/tags", params, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							DialogUtil.hideHubWaitDialog();
							JSONObject obj = new JSONObject(content);
							// Here a "message" key marks an error reply; any other body is parsed
							// as TagsInfo.
							if(obj.has("message")) {
								LogUtil.showToast(obj.getString("message"));
							} else {
								mTagsInfo = GsonUtil.stringToClass(TagsInfo.class, content);
								handler.obtainMessage(INIT_SUCCESS).sendToTarget();
							}
						} catch (Exception e) {
							DialogUtil.hideHubWaitDialog();
						}
					}
					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						DialogUtil.hideHubWaitDialog();
					}});
			} else {
				LogUtil.showTost(R.string.http_no_net);
			}
		} catch (Exception error) {
			LogUtil.showTost(error.toString());
		}
	}
	
	/**
	 * Both callbacks only end the indicators; no data is reloaded.
	 */
	class MyrefreshListner implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // The background thread only posts refreshFinish back to the UI thread, so the
            // indicator closes right after the pull.
            new Thread(new Runnable() {
                @Override
                public void run() {
                	runOnUiThread(new Runnable(){
        				@Override
        				public void run() {
        					pullToRefreshLayout.refreshFinish();
        				}
        			});
                }
            }).start();
        }

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// Load-more always reports success without loading another page.
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		}

    }
}
