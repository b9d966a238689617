/*
 * Shows the member's point balance, taken from the launching intent, and a paged list of point
 * records from the member logs endpoint. onCreate wires the views and requests page 1 through
 * initMyPoint. initMyPoint sends the member's user ID and token as headers. On a page-1 reply it
 * stores the parsed records and posts REQUEST_SUCCESS so the handler attaches a new
 * MyPointAdapter. Pull-up load-more raises the shared page counter and calls initMyPoint again,
 * and those replies are appended to the stored list. A failed or unparsable reply steps the
 * counter back.
 */
package com.elverix.qushan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.MyPointAdapter;
import com.elverix.qushan.constant.UrlConstant;
import com.elverix.qushan.info.MyPoint.MyPointRecordInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HelpUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.view.pulltorefreshview.PullToRefreshLayout;
import com.elverix.qushan.view.pulltorefreshview.PullableUpListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class MyPointActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView mBackIv;
	private TextView mPointValueTv;
	private TextView mHowGetPointTv;
	private TextView mEmptyTv;
	private PullToRefreshLayout mFreshLy;
	private PullableUpListView mRecordListview;
	private MyPointAdapter mMyPointAdapter;
	

	/**
	 * The only message code the handler acts on, posted once page 1 has been parsed.
	 */
	private static final int REQUEST_SUCCESS = 0;
	/**
	 * 1-based page sent as the request's page parameter; onLoadMore raises it before each extra
	 * request, and a failed request lowers it again, never below 1.
	 */
	private int page = 1;
	private String pointValue = "";
	/**
	 * Parsed page-1 reply, null until it arrives; later pages' records are appended to its list,
	 * and its total and page size drive onLoadMore.
	 */
	private MyPointRecordInfo mMyPointRecordInfo;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REQUEST_SUCCESS:
				// Setting the empty view only now keeps the empty text hidden until page 1 has
				// loaded; an empty record list then shows it.
				mRecordListview.setEmptyView(mEmptyTv);
				mMyPointAdapter = new MyPointAdapter(context,mMyPointRecordInfo.getList());
				mRecordListview.setAdapter(mMyPointAdapter);
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_point);
		mBackIv = (ImageView) findViewById(R.id.back_iv);
		mPointValueTv = (TextView) findViewById(R.id.point_value_tv);
		mHowGetPointTv = (TextView) findViewById(R.id.how_get_point_tv);
		mEmptyTv=(TextView)findViewById(R.id.empty_tv);
		mFreshLy=(PullToRefreshLayout)findViewById(R.id.fresh_ly);
		mRecordListview=(PullableUpListView)findViewById(R.id.record_listview);
		mBackIv.setOnClickListener(this);
		mHowGetPointTv.setOnClickListener(this);
		mFreshLy.setOnRefreshListener(new MyrefreshListner());
		// The launching intent must carry extras with a point_value string, shown as-is as the
		// balance; getExtras() returns null when the intent has no extras.
		pointValue = getIntent().getExtras().getString("point_value");
		mPointValueTv.setText(pointValue);
		
		// Records are loaded once here, not in onResume, so coming back to this screen keeps the
		// pages already loaded.
		initMyPoint();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.how_get_point_tv:
			Intent intent = new Intent();
			intent = new Intent(MyPointActivity.this, HtmlWebViewActivity.class);
			intent.putExtra("html_string", UrlConstant.CREDIT_RULE_URL);
			intent.putExtra("html_title", "会员露珠");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void initMyPoint() {
		try {
			if (HttpUtil.haveInternet(context)) {
				RequestParams params = new RequestParams();
				params.put("type", "credit1");
				params.put("page", String.valueOf(page));
				// 必须加请求头
				QushanApplication.client.addHeader("User-ID", MemberUtil
						.getMemberInfo(context).getUserId().isEmpty() ? ""
								: MemberUtil.getMemberInfo(context).getUserId());
				// Both headers are set on the shared application client rather than on this one
				// request, so they stay on it for its later requests too.
				QushanApplication.client
				.addHeader(
						"Authorization",
						MemberUtil.getMemberInfo(context).getToken()
						.isEmpty() ? "" : MemberUtil
								.getMemberInfo(context).getToken());
				// The wait dialog is hidden again on every reply path: success, unparsable reply
				// and failure.
				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client.get(context,
						"https://api.example/Member/logs", params,
						new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							DialogUtil.hideHubWaitDialog();
							// A reply carrying a "status" key is treated as an error reply, and only
							// its "message" is shown.
							JSONObject obj = new JSONObject(content);
							if (obj.has("status")) {
								LogUtil.showToast(obj
										.getString("message"));
							} else {
								// Page 1 replaces the stored records and leaves adapter creation
								// to the handler; later pages rely on that list and adapter
								// already existing.
								if (page == 1) {
									mMyPointRecordInfo = GsonUtil.stringToClass(MyPointRecordInfo.class, content);
									handler.obtainMessage(REQUEST_SUCCESS)
									.sendToTarget();
								} else {
									MyPointRecordInfo moreMyPointRecordInfo = GsonUtil.stringToClass(MyPointRecordInfo.class, content);
									// Appends into the list that was passed to the adapter at page
									// 1, then notifies the adapter.
									mMyPointRecordInfo.getList().addAll(moreMyPointRecordInfo.getList());
									mMyPointAdapter.notifyDataSetChanged();
								}
							}
						} catch (Exception e) {
							DialogUtil.hideHubWaitDialog();
							// Undoes onLoadMore's increment when the reply can't be parsed, so the
							// next pull-up asks for the same page again; page 1 stays 1.
							if (page > 1) {
								page--;
							}
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						DialogUtil.hideHubWaitDialog();
						// Same rollback for a network or HTTP failure.
						if (page > 1) {
							page--;
						}
					}
				});

			} else {
				LogUtil.showTost(R.string.http_no_net);
			}
		} catch (Exception error) {
			// Exceptions raised while preparing the request, such as a null user ID or token in
			// the header lookups, are shown as a toast of their text.
			LogUtil.showTost(error.toString());
		}
	}
	/**
	 * Pull-down only ends the refresh animation, posted to the UI thread from a short-lived
	 * thread, and sends no request; pull-up fetches the next page.
	 */
	class MyrefreshListner implements PullToRefreshLayout.OnRefreshListener{

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pullToRefreshLayout.refreshFinish();
						}
					});
				}
			}).start();
			
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// The page count comes from the total and page size in the last parsed reply, and is 0
			// until page 1 has loaded. The total is a string, and Integer.valueOf throws if it is
			// not numeric.
			int allpage = mMyPointRecordInfo == null ? 0 : HelpUtil.getPage(Integer.valueOf(mMyPointRecordInfo.getTotal()), mMyPointRecordInfo.getPagesize());
			// Example: with allpage 3, two pull-ups fetch pages 2 and 3; a third pull-up at page 3
			// only shows the all-loaded toast.
			if (page < allpage) {
				page = page + 1;
				initMyPoint();
				// The load-more indicator is closed as soon as the request is sent, not when its
				// reply arrives.
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			} else {
				LogUtil.showTost(R.string.refresh_all);
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}
		
	}
}
