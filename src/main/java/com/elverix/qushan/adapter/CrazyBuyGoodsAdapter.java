/*
 * Binds rows for goods that have a sale window. Each row's start and end timestamps, checked
 * through TimeUtil, put it in one of three states: not started, counting down, or over. The row
 * then gets its title, stock, share sold, a progress bar and a description loaded into a WebView,
 * and its buy button opens GoodsDetailActivity. Stock is total minus sales, and the share is
 * sales*100/total in integer math, so 37 sold of 120 shows 30% (3700/120 = 30.83, cut to 30).
 * Every row's countdown view reports to one shared handler, and its message rebinds the whole list
 * so expired rows switch state.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.activity.GoodsDetailActivity;
import com.elverix.qushan.info.mainFragment.CrazyBuyGoodsInfo;
import com.elverix.qushan.util.TimeUtil;
import com.elverix.qushan.util.WebviewUtil;
import com.elverix.qushan.view.RushBuyCountDownTimerView;

import java.util.List;

public class CrazyBuyGoodsAdapter extends BaseAdapter {
	private Context context;
	private List<CrazyBuyGoodsInfo> list;
	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView call, so it refers only to the row being bound at that moment;
	 * each row's own holder lives in that row's view tag.
	 */
	private ViewHolder holder;
	private boolean isFirstLoad = true;
	// A row's timer reports here when it reaches zero; the rows are bound again and show it over.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The no-argument Handler is tied to the looper of the thread that created the
			// adapter, so this rebind runs on that thread.
			notifyDataSetChanged();
		}
	};

	public CrazyBuyGoodsAdapter(Context context, List<CrazyBuyGoodsInfo> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, and getItem then returns null.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read before any view work; the position must be inside the list or get throws.
		final CrazyBuyGoodsInfo mCrazyBuyGoodsInfo = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_crazy_buy_goods,
					parent, false);
			holder.mGoodsNameTv = (TextView) convertView
					.findViewById(R.id.goods_name_tv);
			holder.mGoodsCountTv = (TextView) convertView
					.findViewById(R.id.goods_count_tv);
			holder.mGoodsIv = (ImageView) convertView
					.findViewById(R.id.goods_iv);
			holder.state_iv = (ImageView) convertView
					.findViewById(R.id.state_iv);
			holder.progress_value_tv = (TextView) convertView
					.findViewById(R.id.progress_value_tv);
			holder.mIntroductionWebview = (WebView) convertView
					.findViewById(R.id.introduction_webview);
			holder.progressbar = (ProgressBar) convertView
					.findViewById(R.id.progressbar);
			holder.timerView = (RushBuyCountDownTimerView) convertView
					.findViewById(R.id.timerView);
			// Set only when the row is first inflated; a recycled row keeps its timer and that
			// timer's link to the shared handler.
			holder.timerView.setHandler(handler);
			holder.mGoBuyTv = (TextView) convertView
					.findViewById(R.id.go_buy_tv);
			holder.status_tv = (TextView) convertView
					.findViewById(R.id.status_tv);

			// Storing the holder in the tag lets a recycled convertView skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 商品缩略图
		QushanApplication.imageLoader.displayImage(mCrazyBuyGoodsInfo.getThumb(), holder.mGoodsIv, QushanApplication.options);
		// Timestamps arrive as strings and are parsed here, so a non-numeric value throws
		// NumberFormatException. Start is tested first, and only a started item reaches the end
		// test, which gives the three outcomes.
		if (TimeUtil.isStart(Long.valueOf(mCrazyBuyGoodsInfo.getTimestart()))) {
			if (!TimeUtil.isFinish(Long.valueOf(mCrazyBuyGoodsInfo.getTimeend()))) {
				List<Long> timeList = TimeUtil
						.getTimeDifference(Long.valueOf(mCrazyBuyGoodsInfo
								.getTimeend()));

				// Even when isFinish says the end is still ahead, a difference whose first three
				// entries are all zero is shown as over. For example, [0, 0, 0, 5] hides the timer
				// and disables the button; the countdown starts only when one of the first three
				// entries is nonzero.
				if (timeList.get(0) == 0 && timeList.get(1) == 0
						&& timeList.get(2) == 0) {
					holder.state_iv.setVisibility(View.VISIBLE);
					holder.state_iv.setBackgroundResource(R.mipmap.activity_over);
					holder.timerView.setVisibility(View.GONE);
					holder.status_tv.setVisibility(View.GONE);

					// Each branch sets the visibility, enabled flag and colour of every state
					// view, because a recycled row may arrive still showing another item's state.
					holder.mGoBuyTv.setEnabled(false);
					holder.mGoBuyTv.setBackgroundColor(context.getResources().getColor(R.color.bt_enable));
				} else {
					holder.state_iv.setVisibility(View.GONE);
					// Re-enabled here because the recycled view may have been disabled by an
					// earlier binding.
					holder.mGoBuyTv.setEnabled(true);
					holder.mGoBuyTv.setBackgroundColor(context.getResources().getColor(R.color.activity_title));
					holder.status_tv.setVisibility(View.GONE);
					holder.timerView.setVisibility(View.VISIBLE);
					
					// The four differences are narrowed to int and passed in list order; start()
					// then runs the countdown, which messages the shared handler when it reaches
					// zero.
					holder.timerView.setTime(timeList.get(0).intValue(), timeList.get(1).intValue(), 
							timeList.get(2).intValue(), timeList.get(3).intValue());
					holder.timerView.start();
				}
			} else {// 已结束
				holder.state_iv.setVisibility(View.VISIBLE);
				holder.state_iv.setBackgroundResource(R.mipmap.activity_over);
				holder.status_tv.setVisibility(View.GONE);
				holder.timerView.setVisibility(View.GONE);

				holder.mGoBuyTv.setEnabled(false);
				holder.mGoBuyTv.setBackgroundColor(context.getResources().getColor(R.color.bt_enable));
			}
		} else {// 未开始
			holder.state_iv.setVisibility(View.VISIBLE);
			holder.state_iv.setBackgroundResource(R.mipmap.activity_not_start);
			holder.status_tv.setVisibility(View.GONE);
			holder.timerView.setVisibility(View.GONE);

			holder.mGoBuyTv.setEnabled(false);
			holder.mGoBuyTv.setBackgroundColor(context.getResources().getColor(R.color.bt_enable));
		}

		// 标题
		holder.mGoodsNameTv.setText(" " + mCrazyBuyGoodsInfo.getTitle() + " ");
		// 库存
		holder.mGoodsCountTv.setText(String.valueOf(mCrazyBuyGoodsInfo.getTotal() - Integer.valueOf(mCrazyBuyGoodsInfo.getSales())));
		// 已抢百分比
		holder.progress_value_tv.setText("已抢"
				+ (Integer.valueOf(mCrazyBuyGoodsInfo.getSales()) * 100 / mCrazyBuyGoodsInfo.getTotal()) + "%");
		// 进度条
		holder.progressbar.setProgress(Integer.valueOf(mCrazyBuyGoodsInfo.getSales()) * 100 / mCrazyBuyGoodsInfo.getTotal());
		// 详情
		WebviewUtil.contentWebView(mCrazyBuyGoodsInfo.getDescription(),
				holder.mIntroductionWebview, context);

		Paint mPaint = new Paint();
		mPaint.setColor(context.getResources().getColor(R.color.color_text));
		mPaint.setStrokeWidth(5);
		// 设置有下划线
		holder.mGoodsNameTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// 设置查看详情监听事件
		holder.mGoBuyTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GoodsDetailActivity.class);
				// The listener is replaced on each bind, so a click always carries the id of the
				// item now shown in this row, under the extra key goods_detail_id.
				intent.putExtra("goods_detail_id", mCrazyBuyGoodsInfo.getId());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Static, so it holds no reference to the adapter; there is one instance per inflated row,
	 * kept in the row's tag.
	 */
	private static class ViewHolder {
		private TextView mGoodsNameTv;
		private TextView mGoodsCountTv;
		private TextView progress_value_tv;
		private TextView mGoBuyTv;
		private ImageView mGoodsIv;
		private ImageView state_iv;
		private WebView mIntroductionWebview;
		private RushBuyCountDownTimerView timerView;
		private ProgressBar progressbar;
		private TextView status_tv;
	}
}
