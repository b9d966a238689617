/*
 * Chooses between a first-run guide and a short splash screen at launch, then opens MainActivity.
 * When getWelcomeState returns true, it calls saveWelcomeState and shows a vertical pager of guide
 * images with a row of indicator dots; the enter button appears only on the last page. Otherwise
 * it shows the splash layout and opens MainActivity after 1.5 seconds. If a launcher relaunch
 * lands on top of an existing task, it just finishes.
 */
package com.elverix.qushan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elverix.qushan.util.SharedPreferencesUtil;
import com.elverix.qushan.view.DirectionalViewPager;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity {

    private DirectionalViewPager pager;
    private List<ImageView> images;
    private ImageView[] imageViews;
    private ImageView mGoMainIv;
    private LinearLayout mIndicatorLy;

    private LinearLayout welcome_ly;
    private FrameLayout viewpager_fl;
    private Handler handler = new Handler();

    /**
     * Each resource becomes one pager page and one indicator dot, and the last index decides where
     * the enter button appears.
     */
    private int[] imageUirs = {R.mipmap.welcome_1, R.mipmap.welcome_2, R.mipmap.welcome_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        pager = (DirectionalViewPager) this.findViewById(R.id.pager);
        mGoMainIv = (ImageView) this.findViewById(R.id.go_main_iv);
        mIndicatorLy = (LinearLayout) this.findViewById(R.id.ll_indicator);

        welcome_ly = (LinearLayout) this.findViewById(R.id.welcome_ly);
        viewpager_fl = (FrameLayout) this.findViewById(R.id.viewpager_fl);

        // The state is saved before the guide is built, so it is recorded even if the user leaves
        // before the last page.
        if (SharedPreferencesUtil.getWelcomeState(context)) {
            SharedPreferencesUtil.saveWelcomeState(context);
            viewpager_fl.setVisibility(View.VISIBLE);
            welcome_ly.setVisibility(View.GONE);
            // setData must run before setImages, because setData fills the images list.
            setData();
            pager.setImages(images);
            pager.setOrientation(DirectionalViewPager.VERTICAL);
            mGoMainIv.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intentMain = new Intent();
                    intentMain.setClass(WelcomeActivity.this, MainActivity.class);
                    startActivity(intentMain);
                    finish();
                }
            });

            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Every dot is reset, then the current one is marked. The position here is the
                    // leftmost visible page, so while scrolling from page 0 to page 1 the
                    // highlight stays on 0 until page 1 settles.
                    for (int i = 0; i < imageViews.length; i++) {
                        imageViews[i].setBackgroundResource(R.mipmap.welcome_f);
                    }
                    imageViews[position].setBackgroundResource(R.mipmap.welcome_t);
                }

                @Override
                public void onPageSelected(int position) {
                    // With three images only position 2 shows the enter button, and swiping back
                    // hides it again.
                    if (position == images.size() - 1) {
                        mGoMainIv.setVisibility(View.VISIBLE);
                    } else {
                        mGoMainIv.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            viewpager_fl.setVisibility(View.GONE);
            welcome_ly.setVisibility(View.VISIBLE);
            // A launcher MAIN intent reaching an activity that is not the task root means a task
            // is already running, so this extra instance closes instead of opening MainActivity
            // again.
            if (!isTaskRoot()) {
                Intent mainIntent = getIntent();
                String action = mainIntent.getAction();
                if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                    finish();
                    return;
                }
            }
            // After a 1500 ms splash it opens MainActivity, and finish() drops the splash so Back
            // does not return to it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intentMain = new Intent();
                    intentMain.setClass(WelcomeActivity.this, MainActivity.class);
                    startActivity(intentMain);
                    finish();
                }
            }, 1500);
        }

    }

    public void setData() {
        // images holds the pages and imageViews holds the dots. Each dot gets 5 px side padding
        // and 10 px bottom padding, and dot 0 starts highlighted to match the first page.
        images = new ArrayList<>();
        imageViews = new ImageView[imageUirs.length];

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < imageUirs.length; i++) {
            ImageView mImageView = new ImageView(this);
            mImageView.setBackgroundResource(imageUirs[i]);
            images.add(mImageView);

            ImageView imageView = new ImageView(context);
            imageView.setPadding(5, 0, 5, 10);
            imageView.setLayoutParams(params);
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.mipmap.welcome_t);
            } else {
                imageViews[i].setBackgroundResource(R.mipmap.welcome_f);
            }
            mIndicatorLy.addView(imageViews[i]);
        }
    }
}
