/*
 * Loads the top-level goods categories from the server each time the view is built and shows them
 * as scrolling tabs above a ViewPager with one ItemBuyFragment per category. getGoodsCategory
 * fills the static list and posts CATEGORY_SUCCESS, and the handler then calls initTabs on the
 * thread that created it. Tab clicks move the pager, and page changes move the tab cursor, so tab
 * position and page position index the same list. The list is static, so every instance reads and
 * replaces the same data.
 */
package com.elverix.qushan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.BuyFragmentViewPagerAdapter;
import com.elverix.qushan.info.GoodsCategoryFirstInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.view.ScrollTabs.ColumnHorizontalScrollView;
import com.elverix.qushan.view.ScrollTabs.ScrollTabs;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyFragment extends Fragment {

	/**
	 * Shared by all instances. Each successful category fetch replaces its contents, and onDestroy
	 * empties it.
	 */
	public static ArrayList<GoodsCategoryFirstInfo> mGoodsCategoryInfoList=new ArrayList<GoodsCategoryFirstInfo>();
	
	/**
	 * Set from the host activity in onCreate, which runs before onCreateView, so getGoodsCategory
	 * always has a context.
	 */
	private Context context;

	private LinearLayout mRadioGroup_content;
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	private RelativeLayout rl_column;
	private ViewPager mViewPager;

	/**
	 * The only message code the handler acts on. Other codes fall through to default.
	 */
	public static final int CATEGORY_SUCCESS=0;
	
	private ScrollTabs stTabs;
	
	/**
	 * Nothing in this class assigns this, so setParam receives 0.
	 */
	private int mScreenWidth = 0;

	/**
	 * Rebuilt on every successful load. Position i holds the page for
	 * mGoodsCategoryInfoList.get(i).
	 */
	private List<Fragment> fragments = new ArrayList<>();
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_buy,container,false);
		 mColumnHorizontalScrollView = (ColumnHorizontalScrollView)view.findViewById(R.id.mColumnHorizontalScrollView);
		 rl_column=(RelativeLayout)view.findViewById(R.id.rl_column);
    	 mViewPager = (ViewPager)view.findViewById(R.id.viewPager);
    	 mViewPager.setOffscreenPageLimit(0);
    	 stTabs=(ScrollTabs)view.findViewById(R.id.st_tabs);
    	 mColumnHorizontalScrollView.setParam(getActivity(), mScreenWidth,stTabs,rl_column);
		 // Tab position maps straight to pager position because initTabs creates the pages in list
		 // order.
		 stTabs.setOnItemClickListener(new ScrollTabs.OnItemClickListener() {
			
			 @Override
			 public void onItemClick(int position,GoodsCategoryFirstInfo goodsCategoryInfo) {
					mViewPager.setCurrentItem(position);
			 }
		});
		// A new request goes out on every view creation, for example after returning from the back
		// stack.
		getGoodsCategory();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Because the list is static, this also empties it for any other live instance.
		mGoodsCategoryInfoList.clear();
	}
	
	/**
	 * The handler belongs to the thread that constructs the fragment, so initTabs touches the
	 * views on that thread and not inside the network callback.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case CATEGORY_SUCCESS:
				// A fragment that left before its categories came builds no tabs.
				if(isAdded()){
					initTabs();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void initTabs(){
		stTabs.setParams(getActivity(), mGoodsCategoryInfoList);
		
		// Clearing first stops a second load from adding duplicate pages. With 3 categories, the
		// list ends up holding exactly 3 pages.
		fragments.clear();
		for(int i=0;i<mGoodsCategoryInfoList.size();i++){
			Bundle bundle=new Bundle();
			// The page only learns its category index. For example, the third tab's page gets
			// "children" = 2 and must look up its own data in the shared list.
			bundle.putInt("children", i);
			ItemBuyFragment itemBuyFragment = new ItemBuyFragment();
			itemBuyFragment.setArguments(bundle);                          
			fragments.add(itemBuyFragment);
		}
		
		// The child fragment manager makes the pages belong to this fragment rather than to the
		// activity.
		BuyFragmentViewPagerAdapter adapter=new BuyFragmentViewPagerAdapter(getChildFragmentManager());
		adapter.setmFragments(fragments);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				// Keeps the tab strip's cursor in step when the user swipes instead of tapping.
				mViewPager.setCurrentItem(position);
				stTabs.changeTabCursor(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			
			@Override
			public void onPageScrollStateChanged(int state) {

			}
			
		});
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);
		// Keeps one page on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(1);
	}
	
	
	/**
	 * 获取分类信息
	 */
	private void getGoodsCategory(){
		try {
			// When offline, no request is made and a toast is shown instead.
			if (HttpUtil.haveInternet(context)) {
				RequestParams requestParams = new RequestParams();

				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client.get(context, "https://api.shop.example/Util/category",
						requestParams, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								try {
									DialogUtil.hideHubWaitDialog();
									// Any response that contains "status" is treated as an error
									// object whose "message" is shown. Everything else is parsed
									// as a JSON array.
									if(content.contains("status")){
										LogUtil.showToast(new JSONObject(content).getString("message"));
									}else{
										JSONArray objArray =new JSONArray(content);
										// An empty array leaves the previous list in place and
										// posts no message, so no tabs are built.
										if(objArray!=null && objArray.length()>0){
											mGoodsCategoryInfoList.clear();
											mGoodsCategoryInfoList.addAll(GsonUtil.ArrayToList(GoodsCategoryFirstInfo.class, objArray));
											handler.obtainMessage(CATEGORY_SUCCESS).sendToTarget();
										}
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
	
}
