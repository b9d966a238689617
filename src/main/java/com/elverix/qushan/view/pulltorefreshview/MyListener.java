/*
 * Sample pull-to-refresh listener that loads nothing: five seconds after each pull down or pull
 * up, it reports success to the layout so the layout leaves its busy state.
 */
package com.elverix.qushan.view.pulltorefreshview;

import android.os.Handler;
import android.os.Message;

/**
 * 
 * 继承OnRefreshListener实现下拉刷新和上拉加载的事件
 * 如果在实际开发中，一般不会在这里做执行操作
 *
 */
public class MyListener implements PullToRefreshLayout.OnRefreshListener {
	// 下拉刷新
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

	/**
	 * Same delayed-success pattern as onRefresh, but it ends the load-more state through
	 * loadmoreFinish.
	 */
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}
}
