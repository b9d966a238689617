/*
 * Shows the signed-in user's orders in a paged, pull-to-refresh list filtered by a status tab, and
 * lets the user cancel or delete an order, or withdraw a refund request. onCreate takes the
 * starting status from the launching intent and calls initData, which GETs one page of orders for
 * the current status and page with user id and token headers. A first page is posted to the
 * Handler, which builds the adapter and picks the list or the empty placeholder; later pages are
 * appended to the same list. Order actions arrive as Handler messages carrying the row index in
 * arg1, which actionPosition keeps until the success or confirm message comes back. A FRESH_LAYOUT
 * broadcast, or a successful refund cancel, clears the list and reloads from page one.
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
import com.elverix.qushan.adapter.OrderListAdapter;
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

public class MyOrderListActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mBackIv;

	private PullableUpListView mOrderListview;
	private PullToRefreshLayout refreshableView;

	/**
	 * Status tabs. changeLine indexes these by position: 0 all, 1 no pay, 2 ready to send, 3
	 * waiting for goods, 4 refund, 5 evaluate.
	 */
	private RadioButton mAllRb, mNoPayRb, mReadySendRb, mWaitForgoodsRb, mWaitEvaluateRb, mWaitRefundRb;
	/**
	 * Underline views under each tab, indexed the same way as the tabs in changeLine; only one is
	 * visible at a time.
	 */
	private View mAllLine, mNoPayLine, mReadySendLine, mWaitForgoodsLine, mWaitEvaluateLine, mWaitRefundLine;

	private OrderListInfo mOrderListInfo;

	public static final String FRESH_LAYOUT = "fresh_layout";
	/**
	 * Message codes for the single Handler below. They share one switch with DIALOG_SURE and
	 * CANCEL_RETURN_CODE, so new codes must not collide with any of them.
	 */
	private static final int REQUEST_SUCCESS = 0;
	private static final int FRESH_VIEW = 1;
	public static final int CANCEL_ORDER = 2;
	public static final int DELETE_ORDER = 3;
	public static final int CANCEL_RETURN_ORDER = 4;
	public static final int CANCEL_RETURN_ORDER_SUCCESS = 5;

	/**
	 * One-based page of the current request. Load-more increments it first, and initData's failure
	 * paths step it back when it is above 1.
	 */
	private int page = 1;
	/**
	 * Total order count from the last first-page response. Only used to choose between the list
	 * and the empty placeholder.
	 */
	private int total = 0;

	private OrderListAdapter orderListAdapter;

	/**
	 * Index into mOrderListInfo's list of the row being acted on, taken from msg.arg1. It is read
	 * again only when the success or confirm message arrives. Because it is static, all instances
	 * of this activity share it.
	 */
	public static int actionPosition = -1;

	/**
	 * Code handed to SureDialog together with the handler. The DIALOG_SURE case removes the row at
	 * actionPosition.
	 */
	private static final int DIALOG_SURE = 0x65;
	private static final int CANCEL_RETURN_CODE = 0X67;

	private SureDialog mSureDialog;
	private RelativeLayout mMyorderNoneRl;
	/**
	 * Filter sent as the status query parameter: "" means all orders, "0" to "4" select one tab.
	 */
	private String status = "";

	/**
	 * Turns a FRESH_LAYOUT broadcast into a FRESH_VIEW message, so the reload runs through the
	 * Handler like every other list change.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context mContext, Intent intent) {

			if (intent.getAction().equals(FRESH_LAYOUT)) {
				handler.obtainMessage(FRESH_VIEW).sendToTarget();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order_list);

		mMyorderNoneRl = (RelativeLayout) findViewById(R.id.myorder_none_rl);
		mBackIv = (ImageView) findViewById(R.id.back_iv);

		mOrderListview = (PullableUpListView) findViewById(R.id.lv_order);
		refreshableView = (PullToRefreshLayout) findViewById(R.id.fresh_ly);

		mAllRb = (RadioButton) findViewById(R.id.order_all_rb);
		mNoPayRb = (RadioButton) findViewById(R.id.order_status_no_pay_rb);
		mReadySendRb = (RadioButton) findViewById(R.id.order_status_ready_send_rb);
		mWaitForgoodsRb = (RadioButton) findViewById(R.id.order_status_wait_forgoods_rb);
		mWaitEvaluateRb = (RadioButton) findViewById(R.id.order_status_wait_evaluate_rb);
		mWaitRefundRb = (RadioButton) findViewById(R.id.order_status_wait_refund_rb);

		mAllLine = findViewById(R.id.order_all_view);
		mNoPayLine = findViewById(R.id.status_no_pay_view);
		mReadySendLine = findViewById(R.id.order_status_ready_send_view);
		mWaitForgoodsLine = findViewById(R.id.order_status_wait_forgoods_view);
		mWaitEvaluateLine = findViewById(R.id.order_status_wait_evaluate_view);
		mWaitRefundLine = findViewById(R.id.order_status_wait_refund_view);

		refreshableView.setOnRefreshListener(new MyrefreshListner());

		mBackIv.setOnClickListener(this);

		mAllRb.setOnClickListener(this);
		mNoPayRb.setOnClickListener(this);
		mReadySendRb.setOnClickListener(this);
		mWaitForgoodsRb.setOnClickListener(this);
		mWaitEvaluateRb.setOnClickListener(this);
		mWaitRefundRb.setOnClickListener(this);
		mWaitRefundLine.setOnClickListener(this);

		// The launching intent must carry an order_status string extra. status is dereferenced
		// later, in onClick and onResume, without a null check.
		status = getIntent().getExtras().getString("order_status");

		IntentFilter filter = new IntentFilter();
		filter.addAction(FRESH_LAYOUT);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(receiver, filter);

		// First load for the status from the intent. The tab highlight is set in onResume, which
		// runs after this.
		initData();
	}

	@Override
	public void onClick(View v) {

		// Each tab reloads only when its status differs from the current one, so tapping the
		// active tab does nothing. The changeLine index is not the status value: for example,
		// status "3" selects index 5 and status "4" selects index 4.
		switch (v.getId()) {

		case R.id.back_iv:
			finish();
			break;
		case R.id.order_all_rb:
			if (!status.isEmpty()) {
				status = "";
				page = 1;
				initData();
				changeLine(0);
			}

			break;
		case R.id.order_status_ready_send_rb:
			if (!status.equals("1")) {
				status = "1";
				page = 1;
				initData();
				changeLine(2);
			}

			break;
		case R.id.order_status_wait_forgoods_rb:
			if (!status.equals("2")) {
				status = "2";
				page = 1;
				initData();
				changeLine(3);
			}

			break;
		case R.id.order_status_wait_evaluate_rb:
			if (!status.equals("3")) {
				status = "3";
				page = 1;
				initData();
				changeLine(5);
			}

			break;
		case R.id.order_status_no_pay_rb:
			if (!status.equals("0")) {
				status = "0";
				page = 1;
				initData();
				changeLine(1);
			}

			break;

		case R.id.order_status_wait_refund_rb:
			if (!status.equals("4")) {
				status = "4";
				page = 1;
				initData();
				changeLine(4);
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();


		// Re-syncs the tab highlight with status using the same mapping as onClick; this is what
		// highlights the status passed in through the intent. A status outside "" and "0" to "4"
		// leaves the tabs untouched.
		if (status.isEmpty()) {
			changeLine(0);
		} else if (status.equals("0")) {
			changeLine(1);
		} else if (status.equals("1")) {
			changeLine(2);
		} else if (status.equals("2")) {
			changeLine(3);
		} else if (status.equals("3")) {
			changeLine(5);
		} else if (status.equals("4")) {
			changeLine(4);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Hides every underline and unchecks every tab, then shows and checks the one at position.
	 * position must be 0 to 5, or the array access throws.
	 */
	private void changeLine(int position) {
		View[] viewArray = { mAllLine, mNoPayLine, mReadySendLine,
				mWaitForgoodsLine, mWaitRefundLine, mWaitEvaluateLine };
		RadioButton[] RadioButtonArray = { mAllRb, mNoPayRb, mReadySendRb,
				mWaitForgoodsRb, mWaitRefundRb, mWaitEvaluateRb };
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
	 * 是否显示空物箱图标 （没有订单时）
	 */
	private void showEmptyview(boolean isShow) {
		// Exactly one of the empty placeholder and the refresh layout is visible after each call.
		if (isShow) {
			mMyorderNoneRl.setVisibility(View.VISIBLE);
			refreshableView.setVisibility(View.GONE);
		} else {
			mMyorderNoneRl.setVisibility(View.GONE);
			refreshableView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fetches one page for the current status and page. Headers go on the shared
	 * QushanApplication.client through addHeader, which sets them on the client itself, so they
	 * are refreshed before every request.
	 */
	private void initData() {

		try {

			if (HttpUtil.haveInternet(context)) {

				RequestParams requestParams = new RequestParams();
				requestParams.put("status", status);
				requestParams.put("page", String.valueOf(page));

				QushanApplication.client.addHeader(
						"User-ID",
						MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? ""
								: MemberUtil.getMemberInfo(context).getUserId());
				QushanApplication.client
						.addHeader(
								"Authorization",
								MemberUtil.getMemberInfo(context).getToken()
										.isEmpty() ? "" : MemberUtil
										.getMemberInfo(context).getToken());

				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client.get(context,
						"https://api.shop.example/Order/", requestParams,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								try {
									DialogUtil.hideHubWaitDialog();
									JSONObject obj = new JSONObject(content);
									// A list response that carries a "status" key is treated as an
									// error and only its message is shown. A normal list response
									// has no such key, unlike the op_ endpoints, which report
									// success as status 200.
									if (obj.has("status")) {
										LogUtil.showToast(obj
												.getString("message"));
									} else {

										// Later pages are appended to the list already on screen,
										// and the existing adapter is notified. No new adapter is
										// built.
										if (page > 1) {

										 OrderListInfo itemOrderListInfo = new OrderListInfo();
											itemOrderListInfo = GsonUtil
													.stringToClass(
															OrderListInfo.class,
															content);
											mOrderListInfo
													.getList()
													.addAll(itemOrderListInfo
															.getList());
											orderListAdapter
													.notifyDataSetChanged();

										} else {
											// A first page replaces mOrderListInfo and hands off
											// to REQUEST_SUCCESS, which builds a fresh adapter
											// around the new list.
											mOrderListInfo = new OrderListInfo();
											mOrderListInfo = GsonUtil
													.stringToClass(
															OrderListInfo.class,
															content);
											handler.obtainMessage(
													REQUEST_SUCCESS)
													.sendToTarget();
										}
									}

								} catch (Exception e) {
									DialogUtil.hideHubWaitDialog();
									// Rolls back a failed later page so the next load-more asks
									// for the same page again. For example, a failed page 3 leaves
									// page at 2.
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

			} else {
				// Without a network connection nothing is requested and page is left as it was,
				// even if load-more already incremented it.
				LogUtil.showTost(R.string.http_no_net);
			}
		} catch (Exception error) {
			LogUtil.showTost(error.toString());
		}

	}
	
	// 取消订单
	private void cancelOrder(String orderid) {

		// POSTs the order id to op_cancel. Success is status 200, and then the list changes only
		// when the SureDialog's DIALOG_SURE message arrives.
		try {

			if (HttpUtil.haveInternet(context)) {

				RequestParams requestParams = new RequestParams();
				requestParams.put("orderid", orderid);

				QushanApplication.client.addHeader(
						"User-ID",
						MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? ""
								: MemberUtil.getMemberInfo(context).getUserId());
				QushanApplication.client
						.addHeader(
								"Authorization",
								MemberUtil.getMemberInfo(context).getToken()
										.isEmpty() ? "" : MemberUtil
										.getMemberInfo(context).getToken());

				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client.post(context,
						"https://api.shop.example/Order/op_cancel", requestParams,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								try {
									DialogUtil.hideHubWaitDialog();
									JSONObject obj = new JSONObject(content);
									if (obj.getInt("status") == 200) {
										mSureDialog = new SureDialog(context,
												"取消订单成功!", handler, false,
												DIALOG_SURE);
										mSureDialog
												.setCanceledOnTouchOutside(false);
										mSureDialog.show();

									} else {
										LogUtil.showToast(obj
												.getString("message"));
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
	// 删除订单
	private void deleteOrder(String orderid) {

		try {

			if (HttpUtil.haveInternet(context)) {
				// The order id travels in the URL path of a DELETE request, not as a parameter.
				String url = "https://api.shop.example/Order/op_delete/orderid/"
						+ orderid;
				QushanApplication.client.addHeader(
						"User-ID",
						MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? ""
								: MemberUtil.getMemberInfo(context).getUserId());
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
									if (obj.getInt("status") == 200) {
										mSureDialog = new SureDialog(context,
												"删除订单成功!", handler, false,
												DIALOG_SURE);
										mSureDialog
												.setCanceledOnTouchOutside(false);
										mSureDialog.show();
									} else {
										LogUtil.showToast(obj
												.getString("message"));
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
	 * All list changes run through this Handler. It is created with no Looper argument, so it
	 * binds to the thread that builds the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FRESH_VIEW:
				page = 1;
				// The checks guard the very first refresh, before any page has loaded. Clearing
				// and notifying first removes stale rows while the reload is in flight.
				if (mOrderListInfo != null && mOrderListInfo.getList() != null
						&& mOrderListInfo.getList().size() > 0) {
					mOrderListInfo.getList().clear();
					orderListAdapter.notifyDataSetChanged();
				}

				initData();
				break;
			case REQUEST_SUCCESS:
				
				// Lets the list view show the placeholder on its own whenever the adapter is
				// empty.
				mOrderListview.setEmptyView(mMyorderNoneRl);
				
				// getTotal is parsed with Integer.valueOf, so it must be a decimal integer string,
				// or handleMessage throws.
				total = Integer.valueOf(mOrderListInfo.getTotal());

				orderListAdapter = new OrderListAdapter(context,
						mOrderListInfo.getList(), handler);
				mOrderListview.setAdapter(orderListAdapter);
				// For example, a total of 0 shows the empty placeholder and hides the list.
				if (total > 0) {
					showEmptyview(false);
				} else {
					showEmptyview(true);
				}

				break;

			case CANCEL_ORDER:
				// The row index is saved before the request so that DIALOG_SURE later removes the
				// same row.
				actionPosition = msg.arg1;
				cancelOrder(mOrderListInfo.getList().get(actionPosition)
						.getId());
				break;

			case DELETE_ORDER:
				actionPosition = msg.arg1;
				deleteOrder(mOrderListInfo.getList().get(actionPosition)
						.getId());
				break;

			case DIALOG_SURE:
				// Removes the row by index locally, without refetching, so total and the page
				// count used by load-more stay at their old values.
				mOrderListInfo.getList().remove(actionPosition);
				orderListAdapter.notifyDataSetChanged();
				if (mOrderListInfo.getList().size() > 0) {
					showEmptyview(false);
				} else {
					showEmptyview(true);
				}
				break;
			// Asks for confirmation first. Only the dialog's CANCEL_RETURN_CODE message sends the
			// request, using the actionPosition stored here.
			case CANCEL_RETURN_ORDER:
				actionPosition = msg.arg1;
				mSureDialog = new SureDialog(context, "确定取消退款吗!", handler,
						true, CANCEL_RETURN_CODE);
				mSureDialog.setCanceledOnTouchOutside(false);
				mSureDialog.show();

				break;

			case CANCEL_RETURN_CODE:
				cancelReturnMoney(mOrderListInfo.getList().get(actionPosition)
						.getId());
				break;
			case CANCEL_RETURN_ORDER_SUCCESS:
				// The order stays in the list with a changed state, so the list is reloaded from
				// page one rather than having a row removed.
				page = 1;
				if (mOrderListInfo != null && mOrderListInfo.getList() != null
						&& mOrderListInfo.getList().size() > 0) {
					mOrderListInfo.getList().clear();
					orderListAdapter.notifyDataSetChanged();
				}

				initData();
				break;
			default:
				break;
			}

		}

	};

	/**
	 * POSTs op_refund with cancel set to "1" and empty reason and content. On status 200 it shows
	 * a toast and posts CANCEL_RETURN_ORDER_SUCCESS to reload.
	 */
	private void cancelReturnMoney(String orderId) {

		try {

			if (HttpUtil.haveInternet(context)) {

				RequestParams requestParams = new RequestParams();
				requestParams.put("orderid", orderId);

				requestParams.put("cancel", "1");
				requestParams.put("refund_reason", "");
				requestParams.put("refund_content", "");

				QushanApplication.client.addHeader(
						"User-ID",
						MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? ""
								: MemberUtil.getMemberInfo(context).getUserId());
				QushanApplication.client
						.addHeader(
								"Authorization",
								MemberUtil.getMemberInfo(context).getToken()
										.isEmpty() ? "" : MemberUtil
										.getMemberInfo(context).getToken());

				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client.post(context,
						"https://api.shop.example/Order/op_refund", requestParams,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								try {
									DialogUtil.hideHubWaitDialog();
									JSONObject obj = new JSONObject(content);

									if (obj.getInt("status") == 200) {
										LogUtil.showToast("操作成功");
										handler.obtainMessage(
												CANCEL_RETURN_ORDER_SUCCESS)
												.sendToTarget();
									} else {
										LogUtil.showToast(obj
												.getString("message"));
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
	 * Handles the pull-to-refresh layout's two gestures: pull-down and load-more.
	 */
	class MyrefreshListner implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// Pull-down only closes the refresh header, from a background thread through
			// runOnUiThread. No data is reloaded.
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

			// Another page is requested only once a first page has loaded, and while page is below
			// HelpUtil.getPage of the server total and page size. The load-more indicator is closed
			// at once, before the response arrives.
			if (mOrderListInfo != null && page < HelpUtil.getPage(
					Integer.valueOf(mOrderListInfo.getTotal()),
					mOrderListInfo.getPagesize())) {
				// page is raised before the request. initData's failure paths lower it again if
				// this page fails.
				page++;
				initData();

				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			} else {
				// Reached when every page has been shown, or when no first page has loaded yet.
				LogUtil.showTost(R.string.refresh_all);
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}

		}

	}

}
