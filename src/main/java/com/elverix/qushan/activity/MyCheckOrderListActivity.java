/*
 * Shows the member's orders as a list that can be filtered by status tab and is fetched one page
 * at a time from the Order endpoint. Row actions (cancel, delete, cancel refund) reach this class
 * as messages to its handler, which the adapter also receives. The handler then calls one of the
 * request methods, and their responses post back to it. The fields status, page, mOrderListInfo
 * and actionPosition are shared by the click, broadcast, handler and network code. A FRESH_LAYOUT
 * broadcast resets to page 1 and reloads.
 */
package com.elverix.qushan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.CheckOrderListAdapter;
import com.elverix.qushan.info.orderList.OrderListInfo;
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
 * Every list change goes through the handler, including loads, action results and broadcast
 * refreshes, so list updates and adapter notifications happen on the handler's thread.
 */
public class MyCheckOrderListActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout mMyorderNoneRl;
	private ImageView mBackIv;
	private PullableUpListView mOrderListview;
	private PullToRefreshLayout refreshableView;
	private CheckOrderListAdapter orderListAdapter;

	private RadioButton mAllRb, mReadySendRb, mWaitForgoodsRb, mWaitEvaluateRb;
	private View mAllLine, mReadySendLine, mWaitForgoodsLine, mWaitEvaluateLine;
	private OrderListInfo mOrderListInfo;
	/**
	 * This 1-based page number is sent as "page". Page 1 replaces mOrderListInfo and rebuilds the
	 * adapter, while any higher page appends to the existing list.
	 */
	private int page = 1;
	/**
	 * This is parsed from the first page's total and decides whether the empty layout is shown.
	 * Appended pages do not update it.
	 */
	private int total = 0;
	/**
	 * These public codes are message codes for this activity's handler, and msg.arg1 carries the
	 * row position that was acted on.
	 */
	public static final int CANCEL_ORDER = 0x02;// 取消订单
	public static final int DELETE_ORDER = 0x03;// 删除订单
	public static final int CANCEL_RETURN_ORDER = 0x04;// 取消退款
	public static final int CANCEL_RETURN_ORDER_SUCCESS = 0x05;// 取消退款成功
	public static final String FRESH_LAYOUT = "fresh_layout";
	/**
	 * These internal message codes are posted by initData's success path and by the refresh
	 * broadcast.
	 */
	private static final int REQUEST_SUCCESS = 0;
	private static final int FRESH_VIEW = 1;
	/**
	 * 点击操作订单的位置
	 */
	public static int actionPosition = -1;
	/**
	 * 弹出框确认索引
	 */
	private static final int DIALOG_SURE = 101;
	/**
	 * 弹出框取消退款索引
	 */
	private static final int CANCEL_RETURN_CODE = 103;
	/**
	 * 确认框
	 */
	private SureDialog mSureDialog;
	/**
	 * An empty string means all orders, and "1", "2" and "3" are the three other tabs. The value
	 * is sent unchanged as the "status" request parameter.
	 */
	private String status = "";

	/**
	 * 刷新列表广播接收器
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mContext, Intent intent) {
			// The reload is posted to the handler instead of being run here, so it goes through
			// the same FRESH_VIEW path as other refreshes.
			if (intent.getAction().equals(FRESH_LAYOUT)) {
				handler.obtainMessage(FRESH_VIEW).sendToTarget();
			}
		}
	};

	/**
	 * This handler is created without a Looper argument, so it is bound to the thread that
	 * constructs the activity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case REQUEST_SUCCESS:// 请求成功
				// Integer.valueOf throws NumberFormatException if total is not a decimal string.
				total = Integer.valueOf(mOrderListInfo.getTotal());
				// A fresh adapter is built for each page-1 result, and it receives this handler so
				// that row buttons can post the action codes back here.
				orderListAdapter = new CheckOrderListAdapter(context,
						mOrderListInfo.getList(), handler);
				mOrderListview.setAdapter(orderListAdapter);

				if (total > 0) {
					showEmptyview(false);
				} else {
					showEmptyview(true);
				}

				break;

			// The old rows are cleared and the adapter notified before reloading, so stale orders
			// disappear at once. The null and size checks cover a refresh that arrives before any
			// page has loaded.
			case FRESH_VIEW:// 刷新列表
				page = 1;
				if (mOrderListInfo != null && mOrderListInfo.getList() != null
						&& mOrderListInfo.getList().size() > 0) {
					mOrderListInfo.getList().clear();
					orderListAdapter.notifyDataSetChanged();
				}
				initData();

				break;
			case CANCEL_ORDER:// 取消订单
				// The position is saved in actionPosition before the request, because the later
				// DIALOG_SURE case removes the row at that same index.
				actionPosition = msg.arg1;
				cancelOrder(mOrderListInfo.getList().get(actionPosition)
						.getId());
				break;
			case CANCEL_RETURN_ORDER_SUCCESS:// 取消退款成功
				page = 1;
				if (mOrderListInfo != null && mOrderListInfo.getList() != null
						&& mOrderListInfo.getList().size() > 0) {
					mOrderListInfo.getList().clear();
					orderListAdapter.notifyDataSetChanged();
				}
				initData();
				break;
			case CANCEL_RETURN_ORDER:// 取消退款
				// The dialog receives this handler and CANCEL_RETURN_CODE, the code whose case
				// below sends the refund-cancel request for the row saved in actionPosition.
				actionPosition = msg.arg1;
				mSureDialog = new SureDialog(context, "确定取消退款吗!", handler,
						true, CANCEL_RETURN_CODE);
				mSureDialog.setCanceledOnTouchOutside(false);
				mSureDialog.show();
				break;
			case CANCEL_RETURN_CODE:
				// This relies on actionPosition still pointing at the row chosen in
				// CANCEL_RETURN_ORDER.
				cancelReturnMoney(mOrderListInfo.getList().get(actionPosition)
						.getId());

				break;
			// This removes the handled row only from the local list, without a reload. For
			// example, removing index 2 of 5 rows shifts rows 3 and 4 up, and total is unchanged.
			case DIALOG_SURE:// 弹出框确认
				// 移除已操作的订单
				mOrderListInfo.getList().remove(actionPosition);
				orderListAdapter.notifyDataSetChanged();
				break;
			// Like CANCEL_ORDER, this saves the position first so that a later DIALOG_SURE removes
			// the right row.
			case DELETE_ORDER:// 删除订单
				actionPosition = msg.arg1;
				deleteOrder(mOrderListInfo.getList().get(actionPosition)
						.getId());
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_order_list);

		mMyorderNoneRl = (RelativeLayout) findViewById(R.id.myorder_none_rl);
		mBackIv = (ImageView) findViewById(R.id.back_iv);
		mOrderListview = (PullableUpListView) findViewById(R.id.lv_order);
		refreshableView = (PullToRefreshLayout) findViewById(R.id.fresh_ly);

		mAllRb = (RadioButton) findViewById(R.id.order_all_rb);
		mReadySendRb = (RadioButton) findViewById(R.id.order_status_ready_send_rb);
		mWaitForgoodsRb = (RadioButton) findViewById(R.id.order_status_wait_forgoods_rb);
		mWaitEvaluateRb = (RadioButton) findViewById(R.id.order_status_wait_evaluate_rb);
		mAllLine = findViewById(R.id.order_all_view);
		mReadySendLine = findViewById(R.id.order_status_ready_send_view);
		mWaitForgoodsLine = findViewById(R.id.order_status_wait_forgoods_view);
		mWaitEvaluateLine = findViewById(R.id.order_status_wait_evaluate_view);

		refreshableView.setOnRefreshListener(new MyrefreshListner());

		mBackIv.setOnClickListener(this);
		mAllRb.setOnClickListener(this);
		mReadySendRb.setOnClickListener(this);
		mWaitForgoodsRb.setOnClickListener(this);
		mWaitEvaluateRb.setOnClickListener(this);

		// The launching intent must carry extras, and "order_status" selects the initial filter.
		// onResume later highlights the tab that matches it.
		status = getIntent().getExtras().getString("order_status");
		IntentFilter filter = new IntentFilter();
		filter.addAction(FRESH_LAYOUT);
		// The receiver is registered here and unregistered in onDestroy, so refresh broadcasts are
		// handled for as long as the activity exists.
		registerReceiver(receiver, filter);
		initData();
	}

	@Override
	public void onClick(View v) {
		// Each tab reloads only when its status differs from the current one. It resets page to 1
		// so the response replaces the list instead of appending to it.
		switch (v.getId()) {

		case R.id.back_iv:// 后退
			finish();
			break;
		case R.id.order_all_rb:// 全部订单

			if (!status.isEmpty()) {
				status = "";
				page = 1;
				initData();
				changeLine(0);
			}
			break;

		case R.id.order_status_ready_send_rb:// 待发货
			if (!status.equals("1")) {
				status = "1";
				page = 1;
				initData();
				changeLine(1);
			}
			break;

		case R.id.order_status_wait_forgoods_rb:// 等待收货
			if (!status.equals("2")) {
				status = "2";
				page = 1;
				initData();
				changeLine(2);
			}

			break;

		case R.id.order_status_wait_evaluate_rb:// 待评价
			if (!status.equals("3")) {
				status = "3";
				page = 1;
				initData();
				changeLine(3);
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// The tab highlight is re-applied from status on every resume, covering the initial status
		// taken from the intent.
		super.onResume();
		if (status.isEmpty()) {
			changeLine(0);
		} else if (status.equals("1")) {
			// Same tab for each status as in onClick: tab 1 is "1", tab 2 is "2", tab 3 is "3".
			changeLine(1);
		} else if (status.equals("2")) {
			changeLine(2);
		} else if (status.equals("3")) {
			changeLine(3);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * 改变选中下标线
	 */
	private void changeLine(int position) {
		// The array order must match the tab indices used elsewhere: 0 is all, then 1, 2 and 3 for
		// status "1", "2" and "3".
		View[] viewArray = { mAllLine, mReadySendLine, mWaitForgoodsLine,
				mWaitEvaluateLine };
		RadioButton[] RadioButtonArray = { mAllRb, mReadySendRb,
				mWaitForgoodsRb, mWaitEvaluateRb };
		// 没有对应的标签时不做处理
		if (position < 0 || position >= viewArray.length) {
			return;
		}

		// All underline views are hidden before one is shown. For example, changeLine(2) leaves
		// only mWaitForgoodsLine visible and only mWaitForgoodsRb checked.
		for (int i = 0; i < viewArray.length; i++) {

			viewArray[i].setVisibility(View.GONE);
		}
		viewArray[position].setVisibility(View.VISIBLE);
		for (int i = 0; i < RadioButtonArray.length; i++) {
			RadioButtonArray[i].setChecked(false);
		}
		RadioButtonArray[position].setChecked(true);
	}

	/**
	 * 下拉刷新和上拉加载的监听
	 */
	class MyrefreshListner implements PullToRefreshLayout.OnRefreshListener {

		/**
		 * A worker thread is started only to hand refreshFinish back to the UI thread through
		 * runOnUiThread. This callback sends no request.
		 */
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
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
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// 加载操作
			// There is a next page only once a first page has loaded.
			if (mOrderListInfo != null && page < HelpUtil.getPage(
					Integer.valueOf(mOrderListInfo.getTotal()),
					mOrderListInfo.getPagesize())) {
				// page advances before the request is sent; a failed request steps it back.
				// loadmoreFinish is called right away, not when the data arrives.
				page++;

				initData();
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			} else {
				// This branch is reached when no page has loaded yet or the last page is already
				// shown. The load-more indicator is still finished so it does not stay spinning.
				LogUtil.showTost(R.string.refresh_all);
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);

			}
		}
	}

	/**
	 * 是否显示空布局
	 */
	private void showEmptyview(boolean isShow) {
		if (isShow) {
			mMyorderNoneRl.setVisibility(View.VISIBLE);
			refreshableView.setVisibility(View.GONE);
		} else {
			mMyorderNoneRl.setVisibility(View.GONE);
			refreshableView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 加载订单列表
	 */
	private void initData() {
		// The method reads status and page as they are at call time, so callers set both before
		// calling it.
		try {
			// 判断是否有网络
			if (!HttpUtil.haveInternet(context)) {
				LogUtil.showTost(R.string.http_no_net);
				return;
			}
			RequestParams requestParams = new RequestParams();
			requestParams.put("status", status);
			requestParams.put("from_package", "1");
			requestParams.put("page", String.valueOf(page));
			// The User-ID and Authorization headers are added to the client shared through
			// QushanApplication, so later requests from any screen go out with whatever values
			// were set last.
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
			// Every callback path hides this wait dialog, including a parse error.
			DialogUtil.showHubWaitDialog(context, "加载中...");
			QushanApplication.client.get(context, "https://api.shop.example/Order/",
					requestParams, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);

							try {
								DialogUtil.hideHubWaitDialog();
								JSONObject obj = new JSONObject(content);
								// A response that has a "status" key is treated as an error whose
								// "message" is shown. A list response is expected to have no such
								// key.
								if (obj.has("status")) {
									LogUtil.showToast(obj.getString("message"));
								} else {
									OrderListInfo orderListInfo;
									// For pages after the first, the new rows are appended to
									// mOrderListInfo in place. This requires that page 1 already
									// loaded and built orderListAdapter.
									if (page > 1) {
										orderListInfo = new OrderListInfo();
										orderListInfo = GsonUtil
												.stringToClass(
														OrderListInfo.class,
														content);
										mOrderListInfo.getList().addAll(
												orderListInfo.getList());
										orderListAdapter.notifyDataSetChanged();
									} else {
										mOrderListInfo = new OrderListInfo();
										mOrderListInfo = GsonUtil
												.stringToClass(
														OrderListInfo.class,
														content);
										// Page 1 hands off to REQUEST_SUCCESS, which reads
										// mOrderListInfo and builds the adapter.
										handler.obtainMessage(REQUEST_SUCCESS)
												.sendToTarget();
									}

								}
							} catch (Exception e) {
								DialogUtil.hideHubWaitDialog();
								// This undoes the increment from onLoadMore. For example, if the
								// page 3 request fails, page returns to 2, so the next pull asks
								// for 3 again.
								if (page > 1) {
									page--;
								}
							}
						}

						@Override
						public void onFailure(Throwable error) {
							super.onFailure(error);
							DialogUtil.hideHubWaitDialog();
							if (page > 1) {
								page--;
							}
						}

					});

		} catch (Exception error) {
			// Exceptions thrown while the request is being built, such as from reading member
			// info, are shown as a toast and no request is sent.
			LogUtil.showTost(error.toString());
		}

	}

	/**
	 * 取消订单
	 *
	 * @param orderid 订单编号
	 */
	private void cancelOrder(String orderid) {
		try {
			// 判断是否有网络
			if (!HttpUtil.haveInternet(context)) {
				LogUtil.showTost(R.string.http_no_net);
				return;
			}
			RequestParams requestParams = new RequestParams();

			requestParams.put("orderid", orderid);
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
			QushanApplication.client.post(context, "https://api.shop.example/Order/op_cancel",
					requestParams, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);

							try {
								DialogUtil.hideHubWaitDialog();
								JSONObject obj = new JSONObject(content);
								// This local int shadows the status filter field inside the
								// callback.
								int status = obj.getInt("status");
								if (status == 200) {
									mSureDialog = new SureDialog(context,
											"取消订单成功!", handler, false,
											DIALOG_SURE);
									mSureDialog.setCanceledOnTouchOutside(false);
									mSureDialog.show();
								} else {
									LogUtil.showToast(obj.getString("message"));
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

		} catch (Exception error) {
			LogUtil.showTost(error.toString());
		}

	}

	/**
	 * 删除订单
	 *
	 * @param orderid 订单编号
	 */
	private void deleteOrder(String orderid) {
		try {
			// 判断是否有网络
			if (!HttpUtil.haveInternet(context)) {
				LogUtil.showTost(R.string.http_no_net);
				return;
			}
			String url = "https://api.shop.example/Order/op_delete/orderid/" + orderid;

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
			QushanApplication.client.delete(context, url,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);

							try {
								DialogUtil.hideHubWaitDialog();
								JSONObject obj = new JSONObject(content);
								int status = obj.getInt("status");
								if (status == 200) {
									mSureDialog = new SureDialog(context,
											"删除订单成功!", handler, false,
											DIALOG_SURE);
									mSureDialog.setCanceledOnTouchOutside(false);
									mSureDialog.show();
								} else {
									LogUtil.showToast(obj.getString("message"));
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

		} catch (Exception error) {
			LogUtil.showTost(error.toString());
		}

	}

	/**
	 * 取消退款
	 *
	 * @param orderid 订单编号
	 */
	private void cancelReturnMoney(String orderid) {
		try {
			// 判断是否有网络
			if (!HttpUtil.haveInternet(context)) {
				LogUtil.showTost(R.string.http_no_net);
				return;
			}
			RequestParams requestParams = new RequestParams();

			requestParams.put("orderid", orderid);
			requestParams.put("cancel", "1");
			requestParams.put("refund_reason", "");
			requestParams.put("refund_content", "");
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
			QushanApplication.client.post(context, "https://api.shop.example/Order/op_refund",
					requestParams, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);

							try {
								DialogUtil.hideHubWaitDialog();
								JSONObject obj = new JSONObject(content);
								int status = obj.getInt("status");
								if (status == 200) {
									LogUtil.showToast("操作成功");
									handler.obtainMessage(
											CANCEL_RETURN_ORDER_SUCCESS)
											.sendToTarget();
								} else {
									LogUtil.showToast(obj.getString("message"));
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

		} catch (Exception error) {
			LogUtil.showTost(error.toString());
		}

	}

}
