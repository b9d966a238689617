/*
 * Configures one PopupWindow and hands it back. The constructor makes it transparent, focusable,
 * animated and closable by an outside touch. setContentView inflates a layout that fills the
 * screen. The listener setters then find views by id inside that layout, so setContentView must
 * come first: until then getContentView() is null and every setter throws NullPointerException. A
 * layout missing the looked-up id fails the same way. create returns the window that all the calls
 * configured.
 */
package com.elverix.qushan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elverix.qushan.R;

/**
 * SharePopWindow 管理类
 * 
 */
public class PopupWindowBuilder {

	private final PopupWindow window;
	private LayoutInflater mInflater;

	public PopupWindowBuilder(Context mContext) {
		window = new PopupWindow(mContext);
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Fully transparent, so only the inflated layout shows.
		window.setBackgroundDrawable(new ColorDrawable(0x00000000));
		window.setOutsideTouchable(true);
		window.setAnimationStyle(R.style.AnimationPreview);
		window.setFocusable(true);
	}

	/**
	 * @param resources_id
	 *            弹出的内容布局
	 * */
	@SuppressLint("InlinedApi")
	public PopupWindowBuilder setContentView(final int resources_id) {
		// Inflated with no parent, so the layout's root size is not applied; the window size is
		// set to MATCH_PARENT on the next lines instead.
		View menuView = mInflater.inflate(resources_id, null, false);

		window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(menuView);

		return this;
	}

	/**
	 * 取消事件
	 */
	public PopupWindowBuilder setButtonCancel(View.OnClickListener onClickListener) {
		TextView tv_cancel = (TextView) window.getContentView().findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(onClickListener);

		return this;
	}

	/**
	 * 取消事件
	 */
	public PopupWindowBuilder setLayoutNone(View.OnClickListener onClickListener) {
		LinearLayout layout_none = (LinearLayout) window.getContentView().findViewById(R.id.layout_none);
		layout_none.setOnClickListener(onClickListener);

		return this;
	}

	/**
	 * 微信朋友圈
	 */
	public PopupWindowBuilder setWexinpengyou(View.OnClickListener onClickListener) {
		LinearLayout layout_weixin = (LinearLayout) window.getContentView().findViewById(R.id.layout_weixinpengyou);
		layout_weixin.setOnClickListener(onClickListener);

		return this;
	}

	/**
	 * 微信朋友
	 */
	public PopupWindowBuilder setSina(View.OnClickListener onClickListener) {
		LinearLayout layout_sina = (LinearLayout) window.getContentView().findViewById(R.id.layout_sina);
		layout_sina.setOnClickListener(onClickListener);

		return this;
	}

	/**
	 * 腾讯QQ
	 */
	public PopupWindowBuilder setHaoyou(View.OnClickListener onClickListener) {
		LinearLayout layout_tenxun = (LinearLayout) window.getContentView().findViewById(R.id.layout_haoyou);
		layout_tenxun.setOnClickListener(onClickListener);

		return this;
	}

	/**
	 * Returns the same instance on every call, so a second create shares all listeners set so far.
	 */
	public PopupWindow create() {
		return window;
	}

}
