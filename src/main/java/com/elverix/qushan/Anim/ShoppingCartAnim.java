/*
 * Converts the pressed view's and the badge's window positions into overlay coordinates, adds a
 * ball there, and moves it from a background thread that sleeps between steps and posts each new
 * translation to the UI thread. A last post removes the ball and, once no ball is left, detaches
 * the overlay from the window.
 */
package com.elverix.qushan.Anim;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elverix.qushan.R;
import com.readystatesoftware.viewbadger.BadgeView;

/**
 * Add-to-cart animation: a small ball flies on an arc from the pressed view to the cart badge.
 * The ball is drawn in root, a full-window layer over the activity; the flight is stepped by
 * thread, which an interrupt stops early.
 */
public class ShoppingCartAnim {
    /**
     * 25 steps of 30 ms make a flight of about 750 ms.
     */
    private static final int STEPS = 25;
    private static final int STEP_MS = 30;

    /**
     * Static, so it refers to the latest flight started by any instance; interrupting it stops
     * only that one.
     */
    public static Thread thread;
    public ViewGroup root;

    private Activity activity;

    public ShoppingCartAnim(Activity activity) {
        this.activity = activity;
        root = new FrameLayout(activity);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void startAnim(View startView, BadgeView badgeView) {
        // Ball side is 16 dp in pixels, e.g. 48 px at density 3.
        int size = (int) (16 * activity.getResources().getDisplayMetrics().density);
        int[] rootLocation = new int[2];
        int[] start = new int[2];
        int[] end = new int[2];
        root.getLocationInWindow(rootLocation);
        startView.getLocationInWindow(start);
        badgeView.getLocationInWindow(end);
        // Subtracting the overlay's own window position gives overlay coordinates, and adding half
        // of (view width minus ball size) centres the ball: 26 px for a 100 px wide view and a 48
        // px ball.
        final float startX = start[0] - rootLocation[0] + (startView.getWidth() - size) / 2f;
        final float startY = start[1] - rootLocation[1] + (startView.getHeight() - size) / 2f;
        final float endX = end[0] - rootLocation[0] + (badgeView.getWidth() - size) / 2f;
        final float endY = end[1] - rootLocation[1] + (badgeView.getHeight() - size) / 2f;
        // A 400 px horizontal jump with a 48 px ball gives 200 + 192 = 392 px.
        final float arc = Math.abs(endX - startX) / 2f + size * 4;

        final ImageView ball = new ImageView(activity);
        ball.setImageResource(R.drawable.bg_yellow_circle);
        root.addView(ball, new FrameLayout.LayoutParams(size, size));
        ball.setTranslationX(startX);
        ball.setTranslationY(startY);

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 1; i <= STEPS; i++) {
                        Thread.sleep(STEP_MS);
                        // f goes from 0.04 up to 1, so the last step lands on the badge's centre.
                        final float f = i / (float) STEPS;
                        root.post(new Runnable() {
                            @Override
                            public void run() {
                                ball.setTranslationX(startX + (endX - startX) * f);
                                // 抛物线：中途高出直线 arc 像素
                                ball.setTranslationY(startY + (endY - startY) * f - arc * 4 * f * (1 - f));
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    // 被中止时直接收起小球
                }
                // Views may only be changed on the UI thread, so removal is posted there too,
                // queued after the step updates.
                root.post(new Runnable() {
                    @Override
                    public void run() {
                        root.removeView(ball);
                        if (root.getChildCount() == 0 && root.getParent() != null) {
                            ((ViewGroup) root.getParent()).removeView(root);
                        }
                    }
                });
            }
        });
        thread.start();
    }
}
