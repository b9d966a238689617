/*
 * A horizontal tab strip. The constructor inflates a container for the tabs and a cursor image.
 * setParams stores a category list and, while isFirstIn is true, builds one tab per category,
 * sizes the cursor and selects tab 0. Each tab's TabOnClickListener remembers its index and
 * category. A click restyles every tab, slides the cursor from the tab at currentIndex to the
 * clicked one, then calls the OnItemClickListener. Tab and cursor widths are both
 * QushanApplication.screenWidth / 5, so cursor offsets are multiples of that width.
 */
package com.elverix.qushan.view.ScrollTabs;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.info.GoodsCategoryFirstInfo;

import java.util.ArrayList;
import java.util.List;

public class ScrollTabs extends LinearLayout {
	private LinearLayout tabsLinerLayout;
	private List<GoodsCategoryFirstInfo> lists;

	private static final int MAX_TABS_NUM = 5;

	/**
	 * Replaced whenever this instance runs initView.
	 */
	private List<LinearLayout> tabsList = null;
	private ImageView cursor;

	private int layoutWidth;

	private int currentIndex = 0;

	private Activity mActivity;

	private OnItemClickListener onItemClickListener;

	/**
	 * Cleared only after a non-empty list has been built, so setParams with a null or empty list
	 * leaves it true and a later call still builds the tabs.
	 */
	private boolean isFirstIn = true;

	public ScrollTabs(Context context, AttributeSet attrs) {
		super(context, attrs);

		LinearLayout tabLinerLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_layout_tab,
				this, true);

		tabsLinerLayout = (LinearLayout) tabLinerLayout.findViewById(R.id.tabLayoutTabs);
		cursor = (ImageView) tabLinerLayout.findViewById(R.id.cursor);
	}

	public ScrollTabs(Context context) {
		this(context, null);
	}
	
    public ScrollTabs(Context context, AttributeSet attrs, int defStyle) {  
        this(context, attrs); 
    }


	public void setParams(Activity activity, List<GoodsCategoryFirstInfo> tcs) {

		mActivity = activity;
		lists = tcs;
		// Once tabs exist, later calls only replace lists and Activity; no tab is added or
		// rebuilt.
		if (isFirstIn) {
			initView();
		}
	}
	
	@Override    
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)    
    {    
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
        MeasureSpec.getMode(widthMeasureSpec);    
    }  


	private void initView() {
		// Taken from QushanApplication.screenWidth rather than this view's measured width, so tab
		// positions assume the strip spans the full screen.
		layoutWidth = QushanApplication.screenWidth;
		Log.i("ScrollTabs", "ScrollTabs getMeasuredWidth"+layoutWidth);
		tabsList = new ArrayList<LinearLayout>();
		if (lists != null && lists.size() > 0) {

			for (int i = 0; i < lists.size(); i++) {
				GoodsCategoryFirstInfo tc = lists.get(i);
				addNewTab(tc);
			}

			if (cursor != null) {
				// A fifth of the width, e.g. 1080 px gives a 216 px cursor; the current height is
				// kept.
				cursor.setLayoutParams(new FrameLayout.LayoutParams(layoutWidth / 5, cursor.getLayoutParams().height));
			}

			if (isFirstIn) {
				// currentIndex is still 0, so the animation runs from 0 to 0 and this only applies
				// the selected style to the first tab.
				changeTabCursor(0);
				isFirstIn = false;
			}
		}

	}

	public void addNewTab(GoodsCategoryFirstInfo tc) {
		LinearLayout tabView = getNewTab(tc);

		// add it into tab linear layout
		if (tabsLinerLayout != null) {
			tabsLinerLayout.addView(tabView);
		}

		// getNewTab reads tabsList.size() as the new tab's index, so adding after it keeps each
		// index equal to the tab's position. tabsList only exists after initView; calling this
		// earlier throws NullPointerException.
		tabsList.add(tabView);

	}

	public LinearLayout getNewTab(GoodsCategoryFirstInfo tc) {

		LinearLayout tabLinerLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.item_buy_fragment_tab, null);
		if (tabLinerLayout != null) {

			int index = tabsList.size();
			tabLinerLayout.setOnClickListener(new TabOnClickListener(index, tc));

			TextView tabTv = (TextView) tabLinerLayout.findViewById(R.id.tvTabContent);
			// Starts at sp_14, but the first changeTabCursor call sets every tab to sp_13.
			tabTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_14));

			if (tabTv != null) {
				tabTv.setText(tc.getName());
			}
		}

		return tabLinerLayout;
	}

	public void changeTabCursor(int targetIndex) {

		// Pixel offsets of both tabs, e.g. moving from tab 1 to tab 3 at 216 px per tab slides
		// from 216 to 648.
		int currentPostion = getMoveStep(currentIndex);
		int targetPostion = getMoveStep(targetIndex);

		for (int i = 0; i < tabsList.size(); i++) {
			LinearLayout tabView = tabsList.get(i);
			if (tabView != null) {
				// The cast requires each tab's first child to be a TextView.
				TextView tabTv = (TextView) tabView.getChildAt(0);
				// Fixing each text to one tab width keeps tab positions in step with the cursor
				// offsets.
				tabTv.setWidth(getTabWidth());
				TextPaint tp = tabTv.getPaint();

				// The selected tab differs only in color and fake bold; both branches use sp_13.
				if (i == targetIndex) {
					tabTv.setTextColor(getResources().getColor(R.color.type_tab_check));
					tabTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_13));
					tp.setFakeBoldText(true);
				} else {
					tabTv.setTextColor(getResources().getColor(R.color.type_tab_un_check));
					tabTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_13));
					tp.setFakeBoldText(false);
				}
			}
		}

		// The cursor stays at its layout position and fillAfter only keeps it drawn at the end
		// point, so each move must start from the previous tab's offset; that is why currentIndex
		// is tracked.
		Animation animation = new TranslateAnimation(currentPostion, targetPostion, 0, 0);
		animation.setFillAfter(true);// True:图片停在动画结束位置

		animation.setDuration(300); // 持续时间
		if (cursor != null) {
			cursor.startAnimation(animation);
		}

		currentIndex = targetIndex;
	}

	private int getMoveStep(int steps) {
		int moveStep = 0;
		if (steps != 0) {
			moveStep = getTabWidth() * steps;
		}

		return moveStep;
	}

	/**
	 * Integer division truncates, so 1081 and 1080 px both give 216 px tabs.
	 */
	private int getTabWidth() {
		return layoutWidth / 5;
	}

	private int getTabs() {

		// max 5
		return (tabsList.size() > MAX_TABS_NUM) ? MAX_TABS_NUM : tabsList.size();
	}

	public class TabOnClickListener implements OnClickListener {
		private GoodsCategoryFirstInfo tc;
		private int index;

		public TabOnClickListener(int index, GoodsCategoryFirstInfo tc) {
			this.index = index;
			this.tc = tc;
		}

		@Override
		public void onClick(View v) {
			// Restyles before notifying, so the listener sees currentIndex already updated;
			// clicking the selected tab still notifies.
			changeTabCursor(index);

			if (onItemClickListener != null) {
				onItemClickListener.onItemClick(index, tc);
			}
		}
	}

	public interface OnItemClickListener {
		public void onItemClick(int index, GoodsCategoryFirstInfo info);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

}
