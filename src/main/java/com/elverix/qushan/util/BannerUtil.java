/*
 * Builds dot indicators and attaches adapters for three banner pagers, and routes a tapped
 * advertisement link to the screen its type names. Each of the three init methods follows the same
 * steps: clear the indicator layout, fill the caller's imageViews array with one dot per item when
 * there are two or more items, give dot 0 a different image, then set the adapter. intentBanner
 * compares the link type against fixed strings. Depending on the type it starts an activity, sends
 * a broadcast and then opens MainActivity, or sends a logged-out user to login.
 */
package com.elverix.qushan.util;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elverix.qushan.MainActivity;
import com.elverix.qushan.R;
import com.elverix.qushan.activity.CrazyBuyGoodsActivity;
import com.elverix.qushan.activity.GetMoneyActivity;
import com.elverix.qushan.activity.GoodsDetailActivity;
import com.elverix.qushan.activity.HtmlWebViewActivity;
import com.elverix.qushan.activity.LoginActivity;
import com.elverix.qushan.activity.LuzhuShopActivity;
import com.elverix.qushan.activity.MyCouponActivity;
import com.elverix.qushan.activity.MyWorkActivity;
import com.elverix.qushan.activity.RechargeActivity;
import com.elverix.qushan.activity.RecommendGoodsActivity;
import com.elverix.qushan.activity.ReleaseWorkActivity;
import com.elverix.qushan.activity.SaleGoodsActivity;
import com.elverix.qushan.activity.SpecialsActivity;
import com.elverix.qushan.adapter.DieticianBannerAdapter;
import com.elverix.qushan.adapter.ImagePagerAdapter;
import com.elverix.qushan.adapter.MainAdv3Adapter;
import com.elverix.qushan.info.mainDietician.DieticianBannerInfo;
import com.elverix.qushan.info.mainFragment.AdvsInfo;
import com.elverix.qushan.info.mainFragment.AdvsLinkInfo;
import com.elverix.qushan.info.mainFragment.MagicSquareInfoTest;
import com.elverix.qushan.view.MyViewPager;
import com.elverix.qushan.view.ViewPagerExtend;

import java.util.List;

/**
 * Has no state of its own; every method is static and works on views and arrays the caller owns.
 */
public class BannerUtil {
    /**
     * 动画轮播状态
     *
     * @param mIndicatorLy
     * @param listBanner
     * @param imageViews
     */
    public static void initBannerPager(Context mContext, ViewPagerExtend mMainViewPager, LinearLayout mIndicatorLy, List<AdvsInfo> listBanner, ImageView[] imageViews,
                                       ImagePagerAdapter imagePagerAdapter) {
        /********************************************************Pager动态圆点***********************************************************/
        int imageCount = listBanner.size();
        // Clearing first means a repeated call on refreshed data does not stack old dots beside
        // the new ones.
        mIndicatorLy.removeAllViews();
        // One LayoutParams instance is shared by every dot, so all dots get the same 5-pixel side
        // margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 0, 5, 0);
        // A single banner gets no dots at all. imageViews must have at least imageCount slots, or
        // the assignment below throws ArrayIndexOutOfBoundsException.
        if (imageCount > 1) {
            for (int i = 0; i < imageCount; i++) {
                ImageView imageView = new ImageView(mContext);
                imageView.setPadding(5, 0, 5, 10);
                imageView.setLayoutParams(params);
                imageViews[i] = imageView;
                // Dot 0 gets the _t image and every other dot gets the _f image. This method does
                // not swap them when the page changes.
                if (i == 0) {
                    imageViews[i]
                            .setBackgroundResource(R.mipmap.goods_detail_dot_t_new_year);
                } else {
                    imageViews[i]
                            .setBackgroundResource(R.mipmap.goods_detail_dot_f_new_year);
                }
                mIndicatorLy.addView(imageViews[i]);
            }
        }
        /*****************************************************Pager适配器***********************************************/
        mMainViewPager.setAdapter(imagePagerAdapter);
        // Opens on position listBanner.size() rather than 0, for example position 3 for three
        // banners, while dot 0 is still the one marked.
        mMainViewPager.setCurrentItem(listBanner.size());
    }

    /**
     * Builds dots the same way as initBannerPager but with the plain dot images, targets a
     * MyViewPager, and opens on position 0.
     */
    public static void initDieticianBannerPager(Context mContext, MyViewPager mMainViewPager, LinearLayout mIndicatorLy, List<DieticianBannerInfo> listBanner, ImageView[] imageViews,
                                                DieticianBannerAdapter imagePagerAdapter) {
        /********************************************************Pager动态圆点***********************************************************/
        int imageCount = listBanner.size();
        mIndicatorLy.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 0, 5, 0);
        if (imageCount > 1) {
            for (int i = 0; i < imageCount; i++) {
                ImageView imageView = new ImageView(mContext);
                imageView.setPadding(5, 0, 5, 10);
                imageView.setLayoutParams(params);
                imageViews[i] = imageView;
                if (i == 0) {
                    imageViews[i]
                            .setBackgroundResource(R.mipmap.goods_detail_dot_t);
                } else {
                    imageViews[i]
                            .setBackgroundResource(R.mipmap.goods_detail_dot_f);
                }
                mIndicatorLy.addView(imageViews[i]);
            }
        }
        /*****************************************************Pager适配器***********************************************/
        mMainViewPager.setAdapter(imagePagerAdapter);
        mMainViewPager.setCurrentItem(0);
    }


    /**
     * Unlike the other two methods, it creates its own MainAdv3Adapter and sizes the dots from
     * that adapter's getCount, not from the list size. It never sets a current item, so the
     * pager's default position applies.
     */
    public static void initMainAdv3(Context mContext, MyViewPager mMainViewPager, LinearLayout mIndicatorLy, List<MagicSquareInfoTest> listBanner, ImageView[] imageViews) {
        MainAdv3Adapter mMainAdv3Adapter = new MainAdv3Adapter(mContext);
        mMainAdv3Adapter.initItem(listBanner);
        // initItem must run before getCount so that the count reflects listBanner; with a count of
        // 0 or 1 no dots are built.
        int imageCount = mMainAdv3Adapter.getCount();
        mIndicatorLy.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 0, 5, 0);
        if (imageCount > 1) {
            for (int i = 0; i < imageCount; i++) {
                ImageView imageView = new ImageView(mContext);
                imageView.setPadding(5, 0, 5, 10);
                imageView.setLayoutParams(params);
                imageViews[i] = imageView;
                if (i == 0) {
                    imageViews[i]
                            .setBackgroundResource(R.mipmap.goods_detail_dot_t);
                } else {
                    imageViews[i]
                            .setBackgroundResource(R.mipmap.goods_detail_dot_f);
                }
                mIndicatorLy.addView(imageViews[i]);
            }
        }
        /*****************************************************Pager适配器***********************************************/
        mMainViewPager.setAdapter(mMainAdv3Adapter);
    }

    public static void intentBanner(Context mContext, AdvsLinkInfo mAdvsLinkInfo) {
        // Each branch compares getType() against a literal. A null type throws
        // NullPointerException, and a type that matches no branch does nothing.
        if (mAdvsLinkInfo.getType().equals("H5")) {
            Intent intent = new Intent(mContext, HtmlWebViewActivity.class);
            intent.putExtra("html_title", mAdvsLinkInfo.getTitle());
            intent.putExtra("html_string", mAdvsLinkInfo.getUrl());
            mContext.startActivity(intent);
        } else if (mAdvsLinkInfo.getType().equals("ShopDetail")) {
            Intent intent = new Intent(mContext, GoodsDetailActivity.class);
            // ShopDetail, Tags and Specials read from getParam(), so links of those types need a
            // non-null param.
            intent.putExtra("goods_detail_id", mAdvsLinkInfo.getParam().getId());
            mContext.startActivity(intent);
        } else if (mAdvsLinkInfo.getType().equals("Shop")) {
            // Shop and Home send a broadcast that carries only an action, go_buy or go_main, and
            // then bring up MainActivity.
            Intent intent = new Intent();
            intent.setAction("go_buy");
            mContext.sendBroadcast(intent);
            Intent mainIntent = new Intent(mContext, MainActivity.class);
            mContext.startActivity(mainIntent);
        } else if (mAdvsLinkInfo.getType().equals("CreditsShop")) {
            // Member-only targets call MemberUtil.isLogined, which rereads the stored member
            // record each time. When the user is logged out, LoginActivity opens instead, with
            // login_from set to otherActivity.
            if (MemberUtil.isLogined(mContext)) {
                Intent intent = new Intent(mContext, LuzhuShopActivity.class);
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("login_from", "otherActivity");
                mContext.startActivity(intent);
            }
        } else if (mAdvsLinkInfo.getType().equals("Tags")) {
            Intent intent = new Intent(mContext, RecommendGoodsActivity.class);
            intent.putExtra("type", mAdvsLinkInfo.getParam().getType());
            mContext.startActivity(intent);
        } else if (mAdvsLinkInfo.getType().equals("DailySpecials")) {
            // DailySpecials and Limit open their screens without a login check or extras.
            Intent intent = new Intent(mContext, SaleGoodsActivity.class);
            mContext.startActivity(intent);
        } else if (mAdvsLinkInfo.getType().equals("Specials")) {
            Intent intent = new Intent(mContext, SpecialsActivity.class);
            intent.putExtra("id", mAdvsLinkInfo.getParam().getId());
            mContext.startActivity(intent);
        } else if (mAdvsLinkInfo.getType().equals("MemberRecharge")) {
            if (MemberUtil.isLogined(mContext)) {
                Intent intent = new Intent(mContext, RechargeActivity.class);
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("login_from", "otherActivity");
                mContext.startActivity(intent);
            }
        } else if (mAdvsLinkInfo.getType().equals("MemberMyCoupons")) {
            if (MemberUtil.isLogined(mContext)) {
                Intent intent = new Intent(mContext, MyCouponActivity.class);
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("login_from", "otherActivity");
                mContext.startActivity(intent);
            }
        } else if (mAdvsLinkInfo.getType().equals("MemberMyDishes")) {
            if (MemberUtil.isLogined(mContext)) {
                Intent intent = new Intent(mContext, MyWorkActivity.class);
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("login_from", "otherActivity");
                mContext.startActivity(intent);
            }
        } else if (mAdvsLinkInfo.getType().equals("添加作品")) {
            if (MemberUtil.isLogined(mContext)) {
                Intent intent = new Intent(mContext, ReleaseWorkActivity.class);
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("login_from", "otherActivity");
                mContext.startActivity(intent);
            }

        } else if (mAdvsLinkInfo.getType().equals("Gifts")) {
            if (MemberUtil.isLogined(mContext)) {
                Intent intent = new Intent(mContext, GetMoneyActivity.class);
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("login_from", "otherActivity");
                mContext.startActivity(intent);
            }
        } else if (mAdvsLinkInfo.getType().equals("Limit")) {
            Intent intent = new Intent(mContext, CrazyBuyGoodsActivity.class);
            mContext.startActivity(intent);
        } else if (mAdvsLinkInfo.getType().equals("Home")) {
            Intent intent = new Intent();
            intent.setAction("go_main");
            mContext.sendBroadcast(intent);
            Intent mainIntent = new Intent(mContext, MainActivity.class);
            mContext.startActivity(mainIntent);
        }
    }

}
