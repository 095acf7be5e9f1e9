/*
 * A TextView that runs a short grow-and-shrink animation on each click and then tells a registered
 * listener which view finished. The click handler is installed in the constructor, so calling
 * setOnClickListener elsewhere replaces it and the animation with it. A static helper gives any
 * view's centre in screen coordinates, for example as a start or end point for moving something to
 * or from the tapped item.
 */
package com.dalnelio.me.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

/**
 * 注释: 点击时先放大再还原的文字项, 动画结束后通知监听者
 */
public class ScalableTextView extends TextView {

    /**
     * Read when the animation ends, not when the click happens, so a listener set or cleared
     * during the animation decides whether anything is notified.
     */
    private AnimationFinishedListener mListener;

    public ScalableTextView(Context context) {
        this(context, null);
    }

    public ScalableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScalableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(v -> {
            // Scales from 1 to 1.2 about the view's own centre (pivot 0.5 of its width and
            // height), so the text grows in place instead of drifting toward a corner.
            ScaleAnimation animation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(120);
            // One reversed repeat makes the second 120 ms run scale back to 1, so the whole effect
            // lasts 240 ms and ends at the original size.
            animation.setRepeatCount(1);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Fires once per click, after the shrink-back, because onAnimationEnd comes
                    // only after the repeat.
                    if (mListener != null)
                        mListener.onAnimationFinished(ScalableTextView.this);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(animation);
        });
    }

    public void setAnimationFinishedListener(AnimationFinishedListener listener) {
        this.mListener = listener;
    }

    /**
     * 控件中心点在屏幕上的坐标
     */
    public static PointF getCenterOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Adds half the size to the top-left screen position; a view at (100, 200) that is 80 wide
        // and 40 high gives (140, 220).
        return new PointF(location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f);
    }

    public interface AnimationFinishedListener {
        void onAnimationFinished(View view);
    }
}
