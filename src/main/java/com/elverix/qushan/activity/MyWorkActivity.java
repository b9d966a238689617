/*
 * Lists the member's works page by page from the member dishes endpoint and lets the member delete
 * one after confirming. onResume resets the page to 1 and reloads, so the list is fetched again
 * each time the screen comes to the front, for example after returning from ReleaseWorkActivity.
 * One handler drives the flow. REQUEST_INIT_SUCCESS attaches a MyWorkAdapter that is given the
 * same handler. DELETE_WORK_REQUEST remembers the row and opens a SureDialog, SURE_CODE sends the
 * delete request, and DELETE_WORK_REQUEST_SUCCESS removes the row. Pull-up load-more appends
 * further pages and rolls the page counter back when a request fails.
 */
package com.elverix.qushan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.MyWorkAdapter;
import com.elverix.qushan.info.myWork.MyWorkInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HelpUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.view.dialog.SureDialog;
import com.elverix.qushan.view.pulltorefreshview.PullToRefreshLayout;
import com.elverix.qushan.view.pulltorefreshview.PullableUpListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 我的作品
 * */
public class MyWorkActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBackIv;

	/**
	 * Parsed page-1 reply, null until it arrives; later pages append to its list, deletes remove
	 * from it, and onLoadMore reads its total and page size.
	 */
	private MyWorkInfo mMyWorkInfo;

	private TextView add_my_work_tv;
	private MyWorkAdapter mMyWorkAdapter;
	private LinearLayout mEmptyLy;
	private PullToRefreshLayout mFreshLy;
	private PullableUpListView mWorkListview;
	/**
	 * 1-based page sent with each list request; onResume resets it to 1, onLoadMore raises it, and
	 * a failure lowers it again, never below 1.
	 */
	private int page=1;

	public static final int REQUEST_INIT_SUCCESS = 0x00;
	public static final int DELETE_WORK_REQUEST = 0x01;
	public static final int DELETE_WORK_REQUEST_SUCCESS = 0x02;
	/**
	 * The code SureDialog is given for its confirm reply; 101 stays apart from the 0x00 to 0x02
	 * codes, so the handler's switch can tell it from them.
	 */
	public static final int SURE_CODE = 101;
	// The row whose delete was tapped; SureDialog's confirm message carries no position.
	private int delPosition;
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 is read for every message, but only DELETE_WORK_REQUEST and
			// DELETE_WORK_REQUEST_SUCCESS use it, as a list position.
			int position = msg.arg1;
			switch (msg.what) {
			case REQUEST_INIT_SUCCESS:
				mWorkListview.setEmptyView(mEmptyLy);
				// The adapter gets this handler along with the list, so it can post messages such
				// as DELETE_WORK_REQUEST back to this switch.
				mMyWorkAdapter = new MyWorkAdapter(context,mMyWorkInfo.getList(),handler);
				mWorkListview.setAdapter(mMyWorkAdapter);
				break;
			case DELETE_WORK_REQUEST:
				delPosition = position;
				SureDialog dialog = new SureDialog(context, "确定删除此作品?", handler, true,SURE_CODE);
				// Touches outside the dialog don't close it.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				break;
			case SURE_CODE:
				// Looks up the work's id at the remembered row now and passes the same position
				// on, so DELETE_WORK_REQUEST_SUCCESS removes that row once the server confirms.
				delWork(mMyWorkInfo.getList().get(delPosition).getId(), delPosition);
				break;
			case DELETE_WORK_REQUEST_SUCCESS:
				// Removes by the index carried in arg1, which refers to the list as it stood when
				// delete was tapped.
				mMyWorkInfo.getList().remove(position);
				mMyWorkAdapter.notifyDataSetChanged();
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_work);
		mBackIv = (ImageView) findViewById(R.id.back_iv);
		mEmptyLy=(LinearLayout)findViewById(R.id.empty_ly);
		add_my_work_tv = (TextView) findViewById(R.id.add_my_work_tv);
		mFreshLy=(PullToRefreshLayout)findViewById(R.id.fresh_ly);
		mWorkListview=(PullableUpListView)findViewById(R.id.work_listview);
		mBackIv.setOnClickListener(this);
		add_my_work_tv.setOnClickListener(this);
		mFreshLy.setOnRefreshListener(new MyrefreshListner());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.add_my_work_tv:
			Intent intent = new Intent(this, ReleaseWorkActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting the page and clearing the old records makes each return to this screen reload
		// from page 1 instead of adding to the pages already shown.
		page=1;
		if(mMyWorkInfo!=null&&mMyWorkInfo.getList()!=null&&mMyWorkInfo.getList().size()>0){
			mMyWorkInfo.getList().clear();
		}
		initRequest();
	}

	private void initRequest() {
		try {
			if (HttpUtil.haveInternet(context)) {
				RequestParams params = new RequestParams();
				params.put("page", String.valueOf(page));
				//必须加请求头
				QushanApplication.client
				.addHeader(
						"User-ID",
						MemberUtil.getMemberInfo(context).getUserId()
						.isEmpty() ? "" : MemberUtil
								.getMemberInfo(context).getUserId());
				// Both headers are set on the shared application client, not on this request
				// alone, so they stay on it for its later requests.
				QushanApplication.client
				.addHeader(
						"Authorization",
						MemberUtil.getMemberInfo(context).getToken()
						.isEmpty() ? "" : MemberUtil
								.getMemberInfo(context).getToken());
				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client.get(context,"https://api.example/Member/dishes",params,
						new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							DialogUtil.hideHubWaitDialog();
							JSONObject obj = new JSONObject(content);
							// A reply carrying a status key is an error reply here; only its
							// message is shown and no page is stored.
							if(obj.has("status")){
								LogUtil.showToast(obj.getString("message"));
							}else{
								// Page 1 replaces the stored records and leaves adapter creation
								// to the handler; later pages need that list and adapter to exist
								// already.
								if(page==1){
									mMyWorkInfo = GsonUtil.stringToClass(MyWorkInfo.class, content);
									handler.obtainMessage(REQUEST_INIT_SUCCESS).sendToTarget();
								}else{
									MyWorkInfo	MyWorkInfoAdd = new MyWorkInfo();
									MyWorkInfoAdd = GsonUtil.stringToClass(MyWorkInfo.class, content);
									// Appends into the list that was passed to the adapter at page
									// 1, then notifies the adapter.
									mMyWorkInfo.getList().addAll(MyWorkInfoAdd.getList());
									mMyWorkAdapter.notifyDataSetChanged();
								}
							}
						} catch (Exception e) {
							DialogUtil.hideHubWaitDialog();
							// Undoes onLoadMore's increment when the reply can't be parsed, so the
							// next pull-up asks for the same page again.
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
		} catch (Exception e) {
			// Exceptions raised while preparing the request, such as a null user ID or token in
			// the header lookups, are shown as a toast of their text.
			LogUtil.showTost(e.toString());
		}
	}

	private void delWork(String id, final int position) {
		try {
			if (HttpUtil.haveInternet(context)) {
				// The work's id is appended to the path; the DELETE carries no body or query
				// parameters.
				String url="https://api.example/Member/dishes/id/"+id;
				// The same user and token headers as the list request are set on the shared client
				// again before the DELETE.
				QushanApplication.client
				.addHeader(
						"User-ID",
						MemberUtil.getMemberInfo(context).getUserId()
						.isEmpty() ? "" : MemberUtil
								.getMemberInfo(context).getUserId());
				QushanApplication.client
				.addHeader(
						"Authorization",
						MemberUtil.getMemberInfo(context).getToken()
						.isEmpty() ? "" : MemberUtil
								.getMemberInfo(context).getToken());
				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client.delete(context,url,
						new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							DialogUtil.hideHubWaitDialog();
							JSONObject obj = new JSONObject(content);
							// Unlike the list request, status reports success here: 200 removes
							// the row, any other status shows the message, and a reply without
							// status changes nothing.
							if(obj.has("status")){
								if(obj.getInt("status")==200){
									LogUtil.showToast("删除成功");
									// arg1 carries the list position of the deleted work
									handler.obtainMessage(DELETE_WORK_REQUEST_SUCCESS, position, 0).sendToTarget();
								}else{
									LogUtil.showToast(obj.getString("message"));
								}
							}
						} catch (Exception e) {
							// An unparsable reply only hides the dialog, and the row stays in the
							// list.
							DialogUtil.hideHubWaitDialog();
						}
					}
					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						// A failed delete only closes the dialog; the list is unchanged.
						DialogUtil.hideHubWaitDialog();
					}
				});
				
			} else {
				LogUtil.showTost(R.string.http_no_net);
			}
		} catch (Exception e) {
			LogUtil.showTost(e.toString());
		}
	}
	/**
	 * Pull-down only ends the refresh animation, posted to the UI thread from a short-lived
	 * thread, and sends no request; only onResume reloads page 1.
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
			// The page count uses the total and page size from the last parsed reply, none before
			// the first reply. The total is a string, and Integer.valueOf throws if it is not numeric.
			int allpage = mMyWorkInfo != null ? HelpUtil.getPage(Integer.valueOf(mMyWorkInfo.getTotal()), mMyWorkInfo.getPagesize()) : 0;
			// Example: with allpage 4, pull-ups fetch pages 2, 3 and 4; at page 4 a further
			// pull-up only shows the all-loaded toast.
			if (page < allpage) {
				page = page + 1;
				initRequest();
				// The load-more indicator is closed as soon as the request is sent, before its
				// reply arrives.
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			} else {
				LogUtil.showTost(R.string.refresh_all);
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}
		
	}
}
