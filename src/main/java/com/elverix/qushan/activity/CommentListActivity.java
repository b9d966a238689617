/*
 * Shows the comments for the item whose id comes in the launching intent, fetched from the server
 * one page at a time. initData sends the request for the current page. On success the parsed page
 * is merged with what was loaded before, and a message to the handler rebuilds the list adapter.
 * The load-more listener raises page and calls initData, and a failure lowers page so the same
 * page is asked for again. Pull-down refresh only ends the refresh animation and does not reload.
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
import com.elverix.qushan.adapter.CommentListAdapter;
import com.elverix.qushan.info.mainDietician.DieticianCommentInfo;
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

public class CommentListActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mBackIv;
	private TextView mEmptyTv;
	private PullToRefreshLayout mFreshLy;
	private PullableUpListView mCommentListview;

	/**
	 * Page to request next, starting at 1. onLoadMore raises it before the call and a failed call
	 * lowers it, so it names the highest page loaded or still loading.
	 */
	private int page = 1;
	private String id = "";

	private static final int INIT_DATA_SUCCESS = 0;

	/**
	 * Holds every comment loaded so far, with pages merged in order, plus the total and page size
	 * that onLoadMore reads. It is null until the first page parses.
	 */
	private DieticianCommentInfo mDieticianCommentInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_comment_list);

		// getExtras() must be non-null, so the launching intent has to carry extras; this id is
		// sent as the request's id parameter.
		id = getIntent().getExtras().getString("id");

		initView();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.back_iv:
			finish();
			break;
		}	
	}

	private void initView(){
		mFreshLy = (PullToRefreshLayout)findViewById(R.id.fresh_ly);
		mCommentListview = (PullableUpListView)findViewById(R.id.comment_listview);
		mEmptyTv = (TextView)findViewById(R.id.empty_tv);
		mBackIv = (ImageView)findViewById(R.id.back_iv);

		mBackIv.setOnClickListener(this);
		mFreshLy.setOnRefreshListener(new MyrefreshListner());
	}

	private void initData(){
		try {
			if (HttpUtil.haveInternet(context)) {
				RequestParams params = new RequestParams();
				params.put("id", id);
				params.put("page", String.valueOf(page));

				// Headers are set on the application-wide client, which other screens share, so
				// each request carries the member info read at this moment.
				QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
				QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
				DialogUtil.showHubWaitDialog(context,"加载中...");
				QushanApplication.client.get(context, "https://api.example/knowledge/comment", params, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							DialogUtil.hideHubWaitDialog();

							// A reply with a "status" key is taken as an error, and its
							// "message" is toasted. Everything else is parsed as the comment
							// list.
							if (new JSONObject(content).has("status")) {
								LogUtil.showToast(new JSONObject(content).getString("message"));
							}else {
								DieticianCommentInfo next = GsonUtil.stringToClass(DieticianCommentInfo.class, content);
								// Later pages put the earlier list in front so rows stay in page
								// order. With 10 rows held and page 2 returning 10, next holds 20
								// rows with page 1's first. Page 1 replaces the list outright.
								if (page > 1) {
									next.getList().addAll(0, mDieticianCommentInfo.getList());
								}
								mDieticianCommentInfo = next;
								// The list update goes through the handler, so the adapter is
								// built in handleMessage.
								handler.obtainMessage(INIT_DATA_SUCCESS).sendToTarget();
							}

						} catch (Exception e) {
							// A reply that fails to parse closes the dialog and steps the page back.
							// The user sees no message.
							DialogUtil.hideHubWaitDialog();
							if (page > 1) {
								page--;
							}
						}
					}
					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						DialogUtil.hideHubWaitDialog();
						// Stepping back makes the next load-more request the failed page again;
						// for example, a failed page 3 leaves page at 2.
						if (page > 1) {
							page--;
						}
					}
				});

			}else {
				LogUtil.showTost(R.string.http_no_net);
			}
		} catch (Exception e) {
			LogUtil.showTost(e.toString());
		}
	}

	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_DATA_SUCCESS:
				// A new adapter is built over the whole merged list for every page, and the empty
				// text view shows when that list has no rows.
				mCommentListview.setEmptyView(mEmptyTv);

				CommentListAdapter mCommentListAdapter = new CommentListAdapter(context, mDieticianCommentInfo.getList());
				mCommentListview.setAdapter(mCommentListAdapter);
				break;
			}
		};
	};

	class MyrefreshListner implements PullToRefreshLayout.OnRefreshListener{
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// The refresh callback loads nothing. A worker thread only posts refreshFinish back to
			// the UI thread to end the pull-down animation.
			new Thread(new Runnable() {
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							pullToRefreshLayout.refreshFinish();
						}
					});
				}
			}).start();
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// Total and page size come from the first page; before it is parsed there is no more
			// to load. total must be a decimal integer string.
			if(mDieticianCommentInfo != null && page < HelpUtil.getPage(Integer.valueOf(mDieticianCommentInfo.getTotal()), mDieticianCommentInfo.getPagesize())){
				// page is raised before the request is sent, and initData's failure paths lower it
				// again.
				page++;
				initData();
			}
			else{
				LogUtil.showToast("没有更多数据");
			}

			// The footer is closed at once with SUCCEED, before the request started above returns.
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);	
		}
	}
}
