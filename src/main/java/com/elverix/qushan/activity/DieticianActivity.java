/*
 * Loads the knowledge screen from one request and builds two pagers from the result. initData
 * fetches banners and categories and puts two local categories in front of the server's. It then
 * posts to the handler, whose setView runs on the main thread. setView fills the banner pager and
 * its dot indicators, then makes one ListFragment and one tab view per category. The tabs share an
 * index with fragmentList, titles and textViews. setSelector keeps the tab highlight, the list
 * pager page and the horizontal scroll in step for both tab clicks and swipes.
 */
package com.elverix.qushan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.DieticianBannerAdapter;
import com.elverix.qushan.info.mainDietician.DieticianBannerInfo;
import com.elverix.qushan.info.mainDietician.DieticianCategoryInfo;
import com.elverix.qushan.info.mainDietician.DieticianInfo;
import com.elverix.qushan.util.BannerUtil;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.view.MyViewPager;
import com.elverix.qushan.view.tabHover.AutoHorizontalScrollView;
import com.elverix.qushan.view.tabHover.ListFragment;
import com.elverix.qushan.view.tabHover.MoguLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DieticianActivity extends BaseActivity {
	private MyViewPager mMainViewPager;
	private MoguLayout mMogulayoutAll;
	@ViewInject(R.id.id_horizontalmenu)
	private AutoHorizontalScrollView menu;
	@ViewInject(R.id.tab_layout)
	private LinearLayout tabLayouts;
	@ViewInject(R.id.id_viewpager)
	private ViewPager viewPager;
	/**
	 * fragmentList, titles and textViews are filled together in setView, so index i in each refers
	 * to category i.
	 */
	private List<ListFragment> fragmentList = new ArrayList<ListFragment>();
	private List<String> titles = new ArrayList<String>();
	private List<TextView> textViews = new ArrayList<TextView>();
	/**
	 * One dot per banner, sized in setView and indexed by banner page position in the banner pager
	 * listener.
	 */
	private ImageView[] imageViews;
	private ImageView mBackIv;
	private LinearLayout mIndicatorLy;
	private DieticianInfo mDieticianInfo;
	private DieticianBannerAdapter mDieticianBannerAdapter;
	private int pageIndex = 0;
	private List<DieticianBannerInfo> bannerTopList = new ArrayList<DieticianBannerInfo>();
	private static final int INIT_DATA_SUCCESS = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dietician);
		mBackIv = (ImageView) findViewById(R.id.back_iv);
		mMogulayoutAll = (MoguLayout) findViewById(R.id.mogulayout_all);
		mMainViewPager = (MyViewPager) findViewById(R.id.vp_main);
		mIndicatorLy = (LinearLayout) findViewById(R.id.ll_indicator);
		// Keeps one banner page on each side of the current one alive.
		mMainViewPager.setOffscreenPageLimit(1);
		ViewUtils.inject(this);
		mBackIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_DATA_SUCCESS:
				setView();
				break;

			default:
				break;
			}
		}

	};

	private void setView() {
		mMogulayoutAll.setVisibility(View.VISIBLE);
		// Sizing by banner count makes each banner position a valid index into imageViews in
		// onPageSelected below.
		imageViews = new ImageView[mDieticianInfo.getBanner().size()];
		mDieticianBannerAdapter = new DieticianBannerAdapter(context);
		mDieticianBannerAdapter.initItem(mDieticianInfo.getBanner());
		BannerUtil.initDieticianBannerPager(context, mMainViewPager,
				mIndicatorLy, mDieticianInfo.getBanner(), imageViews,
				mDieticianBannerAdapter);
		// Category list after initData is the two local entries followed by the server's; for
		// server categories [A, B], fragments 2 and 3 get pid A.id and B.id.
		for (int i = 0; i < mDieticianInfo.getCategory().size(); i++) {
			ListFragment fragment = new ListFragment();
			Bundle bundle = new Bundle();
			// Position 0 is the first local entry added in initData; it has no id, so it asks for
			// all items ordered by view count.
			if (i == 0) {// 最热
				bundle.putString("pid", "");
				bundle.putString("order_by", "viewcount");
			} else if (i == 1) {// 最新
				// Position 1 is the second local entry, with no pid and no ordering.
				bundle.putString("pid", "");
				bundle.putString("order_by", "");
			}else {
				bundle.putString("pid", mDieticianInfo.getCategory().get(i).getId());
				bundle.putString("order_by", "");
			}
			titles.add(mDieticianInfo.getCategory().get(i).getName());
			fragment.setArguments(bundle);
			fragmentList.add(fragment);
			// tab
			LinearLayout tabLayout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.menu_item, null);
			TextView textView = (TextView) tabLayout.findViewById(R.id.tab_tv);
			textView.setText(titles.get(i));
			// A final copy of the loop index is needed for the anonymous listener to capture.
			final int id = i;
			tabLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setSelector(id);

				}
			});
			tabLayouts.addView(tabLayout);
			textViews.add(textView);
		}
		// 默认选中
		setSelector(0);
		viewPager.setCurrentItem(0);
		mMainViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				// Turns every dot to the off image, then the selected one to the on image, so only
				// one dot is lit.
				pageIndex = position;
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[i]
							.setBackgroundResource(R.mipmap.goods_detail_dot_f);
				}
				imageViews[pageIndex]
						.setBackgroundResource(R.mipmap.goods_detail_dot_t);
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Swiping the list pager goes through the same setSelector as a tab click, keeping
				// the tab strip in step.
				setSelector(position);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		viewPager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public int getCount() {
				// Equals fragmentList's size, since setView adds one fragment per category.
				return mDieticianInfo.getCategory().size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}
		});
	}

	/**
	 * Loops over every category: the matching index is bolded, highlighted, scrolled into view and
	 * made the current page, and the rest are reset. An id with no match leaves no tab
	 * highlighted.
	 */
	private void setSelector(int id) {
		for (int i = 0; i < mDieticianInfo.getCategory().size(); i++) {
			TextPaint tp = textViews.get(i).getPaint();
			if (id == i) {
				viewPager.setCurrentItem(id);
				menu.resetScrollWidth(id);
				tp.setFakeBoldText(true);
				textViews.get(i).setBackgroundResource(R.drawable.bg_nav_contacts);
				textViews.get(i).setTextColor(getResources().getColor(R.color.type_tab_check));
			} else {
				tp.setFakeBoldText(false);
				textViews.get(i).setBackgroundResource(R.color.color_translucence_all);
				textViews.get(i).setTextColor(getResources().getColor(R.color.type_tab_un_check));
			}
		}

	}

	/**
	 * Sends one request, shows a wait dialog that every outcome hides, and on success posts
	 * INIT_DATA_SUCCESS so setView runs on the main thread.
	 */
	private void initData() {
		try {
			if (HttpUtil.haveInternet(context)) {
				RequestParams requestParams = new RequestParams();
				QushanApplication.client.addHeader("User-ID",
		        		MemberUtil.getMemberInfo(context).getUserId().isEmpty()?"":MemberUtil.getMemberInfo(context).getUserId());
		        QushanApplication.client.addHeader("Authorization",
		        		MemberUtil.getMemberInfo(context).getToken().isEmpty()?"":MemberUtil.getMemberInfo(context).getToken());
				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client.get(context, "https://api.example/knowledge", requestParams,
						new AsyncHttpResponseHandler() {

							public void onSuccess(String content) {
								super.onSuccess(content);
								try {
									DialogUtil.hideHubWaitDialog();
									// A body with a "status" key is treated as an error, and its
									// "message" is shown.
									if (new JSONObject(content).has("status")) {
										LogUtil.showToast(new JSONObject(content).getString("message"));
									} else {
										// Clearing the parallel lists and the tab views first
										// keeps them aligned with the new category indices if a
										// load runs again.
										fragmentList.clear();
										titles.clear();
										textViews.clear();
										tabLayouts.removeAllViews();
										mDieticianInfo = new DieticianInfo();
										mDieticianInfo = GsonUtil
												.stringToClass(
														DieticianInfo.class,
														content);
										//全部分类
										DieticianCategoryInfo allDieticianCategoryInfo = new DieticianCategoryInfo();
										allDieticianCategoryInfo.setName("全部");
										DieticianCategoryInfo lastDieticianCategoryInfo = new DieticianCategoryInfo();
										lastDieticianCategoryInfo.setName("最新");
										// Both inserts go to index 0, so the second one ends up
										// first: the order becomes the entry named at 444, then
										// the one at 446, then the server's categories.
										mDieticianInfo.getCategory().add(0, lastDieticianCategoryInfo);
										mDieticianInfo.getCategory().add(0, allDieticianCategoryInfo);
										// Marks the first entry checked to match setView's default
										// selection of tab 0.
										mDieticianInfo.getCategory().get(0).setIsCheck(true);
										handler.obtainMessage(INIT_DATA_SUCCESS).sendToTarget();
									}
								} catch (Exception e) {
									// A parse error closes the dialog and shows nothing else.
									DialogUtil.hideHubWaitDialog();
								}
							};

							@Override
							public void onFailure(Throwable error) {
								super.onFailure(error);
								// A failed request only closes the dialog, so the layout stays
								// hidden.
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
}
