/*
 * Moves a view from one screen point to another along a curved path drawn over the current
 * activity. parabola() wraps the view in a full-screen transparent LinearLayout added to the
 * window's decor view and places it at the start point with margins. It then runs a 700 ms
 * AnimationSet that pairs a linear horizontal translate with an accelerating vertical one, which
 * bends the path into an arc. When the set ends, both the view and its wrapper are set to GONE.
 */
package com.elverix.qushan.Anim;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class ParabolaAnimation {

	private View mAnimationView;
	private ViewGroup mRootView;
	private LinearLayout mAnimationLayout;
	public ParabolaAnimation() {
		super();
	}
	public void parabola(View view, Context context, int[] start_location, int[] end_location){
		mAnimationView = view;
		// The context must be an Activity, or this cast throws ClassCastException.
		mRootView = (ViewGroup) ((Activity)context).getWindow().getDecorView();
		mAnimationLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mAnimationLayout.setLayoutParams(lp);
		mAnimationLayout.setId(Integer.MAX_VALUE);
		mAnimationLayout.setBackgroundResource(android.R.color.transparent);
		mRootView.addView(mAnimationLayout);
		// The view must not already have a parent, or addView throws IllegalStateException.
		mAnimationLayout.addView(view);
		int x= start_location[0];
		int y= start_location[1];
		LinearLayout.LayoutParams vlaue = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// start_location is read as {x, y}, and the margins place the view's top-left there, so
		// {100, 400} gives leftMargin 100 and topMargin 400.
		vlaue.leftMargin = x;
		vlaue.topMargin = y;
		view.setLayoutParams(vlaue);
		
		// TranslateAnimation offsets from the view's laid-out position, so the deltas are
		// relative: start {100, 400} and end {300, 100} give end_x 200 and end_y -300.
		int end_x = end_location[0]-start_location[0];
		int end_y = end_location[1]-start_location[1];
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, end_x, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);//设置重复次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY =new TranslateAnimation(0, 0, 0, end_y);
		// Vertical motion speeds up while horizontal motion stays steady, which curves the
		// straight-line path.
		translateAnimationY.setInterpolator(new AccelerateInterpolator(0.8f));
		translateAnimationY.setRepeatCount(0);//设置重复次数
		translateAnimationX.setFillAfter(true);
		
		// Passing false lets each child keep its own interpolator instead of sharing the set's.
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.setFillAfter(false);
		animationSet.addAnimation(translateAnimationY);
		animationSet.addAnimation(translateAnimationX);
		// The set passes this duration to both children, so both legs end together.
		animationSet.setDuration(700);
		view.startAnimation(animationSet);
		
		animationSet.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
				mAnimationView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The set does not fill after, so the view would snap back to its start; hiding it
				// and its wrapper keeps that from showing.
				mAnimationView.setVisibility(View.GONE);
				mAnimationLayout.setVisibility(View.GONE);
			}
		});
		
	}
}
