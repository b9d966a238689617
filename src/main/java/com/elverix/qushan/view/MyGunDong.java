/*
 * Vertical text ticker: setData takes a list of strings and, if it is non-empty, builds a
 * ViewFlipper and starts a Timer. Every 4000 ms the Timer posts to the activity's UI thread, where
 * moveHeadNext adds a view holding the next string and flips to it. The Timer thread itself never
 * touches views, and TimeClose stops the ticker, as setData does before restarting it.
 */
package com.elverix.qushan.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elverix.qushan.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyGunDong extends LinearLayout{
	private Context mContext;
	private View mView;
	private Holder mHolder=null;
	List<String> mHeadLists = null;
	private Activity activity;
	private LinearLayout notice_parent_ll;// viewflipper父容器
	private ViewFlipper notice_vf;
	private Timer timer;
	private TimerTask task;
	private int mCurrPos;
	public MyGunDong(Context context) {
		super(context);
		mContext=context;
		// The context must be an Activity, since the cast throws otherwise; the activity is used
		// to reach the UI thread.
		activity=(Activity)	context;
		
	}
	public MyGunDong(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		mView = LayoutInflater.from(context).inflate(R.layout.view_my_gundong, this, true);
		activity=(Activity)	context;
		mHolder=new Holder();
		mHolder.mLayout=(LinearLayout) mView.findViewById(R.id.gundong_layout1);
	}
	public void setData(List<String> mlist){
		// Stopping first means repeated calls never leave two timers running, and a null or empty
		// list leaves the ticker stopped.
		TimeClose();
		mHeadLists=mlist;
		if (mHeadLists != null && mHeadLists.size() > 0) {
			initHeadRollNotice();// 循环显示描述item
		}
	}
	@SuppressLint("ResourceAsColor")
	private void initHeadRollNotice() {
		// Empties the old container, taking its flipper out, but the container itself stays inside
		// mLayout while a new one is added after it.
		if (notice_parent_ll != null)
			notice_parent_ll.removeAllViews();
		notice_parent_ll = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.layout_notice, null);// 初始化viewflipper
		// 父容器view
		notice_vf = (ViewFlipper) notice_parent_ll
				.findViewById(R.id.gundong_viewFilpper);

		mHolder.mLayout.addView(notice_parent_ll);// 将viewflipper添加到线性布局
		TimeClose();

		task = new TimerTask() {
			public void run() {
				// 在主线程切换到下一条
				activity.runOnUiThread(new Runnable() {
					public void run() {
						moveHeadNext();
					}
				});
			}
		};
		timer = new Timer();
		// First tick fires at once, then every 4000 ms. The timer keeps running until TimeClose
		// is called.
		timer.schedule(task, 0, 4000);
	}

	public void TimeClose() {
		// Calling it with nothing scheduled does nothing.
		if (task != null) {
			task.cancel(); // 将原任务从队列中移除
			task = null;
		}
		if (timer != null) {
			timer.cancel(); // 将原任务从队列中移除
			timer.purge();// 释放内存，清空队列中已经取消的计划任务
			timer = null;
		}
	}
	/** 提取总量的下一帧 **/
	private void moveHeadNext() {
		// Example with three strings: mCurrPos 2 gives next 3, which wraps to 0. Because mCurrPos
		// starts at 0, the first tick shows index 1 when there are two or more strings.
		setHeadView(mCurrPos, (mCurrPos + 1));
		notice_vf.setInAnimation(mContext, R.anim.in_bottomtop);
		notice_vf.setOutAnimation(mContext, R.anim.out_bottomtop);
		notice_vf.showNext();
	}

	/** 设置Notice的内容 **/
	private void setHeadView(int curr, int next) {
		View noticeView = LayoutInflater.from(mContext).inflate(
				R.layout.notice_item, null);
		TextView notice_tv = (TextView) noticeView
				.findViewById(R.id.notice_tv);

		if (curr < next) {
			if (next > mHeadLists.size() - 1) {// 越界
				next = 0;
			}
		} else if (curr > next) {
			// Moving backwards past 0 wraps to the last index.
			if (next < 0) {
				next = mHeadLists.size() - 1;
			}
		}
		notice_tv.setText(mHeadLists.get(next));

		// At most two children are kept, the outgoing view and the new one, so the flipper does
		// not grow with each tick.
		if (notice_vf.getChildCount() > 1) {
			notice_vf.removeViewAt(0);
		}
		notice_vf.addView(noticeView, notice_vf.getChildCount());
		
		mCurrPos = next;
	}
	public class  Holder{
		private LinearLayout mLayout;
	}
	

}
