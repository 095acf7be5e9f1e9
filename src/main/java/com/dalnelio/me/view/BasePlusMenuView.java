/*
 * Abstract full-screen menu layer whose items fly out of and back into a point read from
 * MainActivity.getPointF. Subclasses fill mViews in fillViews. The show and hide animations set a
 * flag that swallows touches, then move those views between their laid-out positions and the
 * point, and they tell the HideListener when each one ends. Tapping the layer itself asks the
 * listener to hide with animation, and openAction, reached through onAnimationFinished, asks it to
 * hide without.
 */
package com.dalnelio.me.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.dalnelio.me.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 注释: "+"菜单基类. 菜单项从"+"按钮处弹出、收回; 点击空白处收起菜单; 点击菜单项动画结束后执行 openAction
 */
public abstract class BasePlusMenuView extends FrameLayout implements ScalableTextView.AnimationFinishedListener {

    protected View mRootView;
    protected List<View> mViews = new ArrayList<>();
    /**
     * Must be set through setMainView before any animation runs, because animateViews reads the
     * point from it without a null check.
     */
    private MainActivity mMainView;
    private HideListener mHideListener;
    // true 时吞掉所有触摸事件(动画进行中)
    private boolean mInterceptor;

    public BasePlusMenuView(Context context) {
        super(context);
        // Runs before the subclass's own field initializers and constructor body, so fillViews
        // must not rely on subclass fields.
        fillViews(context);
        setOnClickListener(v -> {
            if (mHideListener != null)
                mHideListener.onHide(true);
        });
    }

    public abstract void fillViews(Context context);

    /**
     * 菜单项被点击: 不播放动画直接收起菜单
     */
    public void openAction(View view) {
        if (mHideListener != null)
            mHideListener.onHide(false);
    }

    @Override
    public void onAnimationFinished(View view) {
        openAction(view);
    }

    public void setMainView(MainActivity mainView) {
        this.mMainView = mainView;
    }

    public void setHideListener(HideListener listener) {
        this.mHideListener = listener;
    }

    public void setInterceptor(boolean interceptor) {
        this.mInterceptor = interceptor;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the flag is true, every touch is consumed before it reaches any child. The flag
        // stays set until setInterceptor(false) is called.
        return mInterceptor || super.dispatchTouchEvent(ev);
    }

    public void startShowAnimation() {
        mInterceptor = true;
        // Items start invisible so they do not appear at their final spot before the first frame
        // moves them to the point.
        for (View view : mViews)
            view.setAlpha(0);
        // The container has just been made visible; post runs after its next layout pass.
        post(() -> animateViews(true));
    }

    public void startHideAnimation() {
        mInterceptor = true;
        animateViews(false);
    }

    /**
     * Moves every item between its laid-out position (fraction 0) and the "+" point (fraction 1).
     */
    private void animateViews(final boolean show) {
        PointF pointF = mMainView.getPointF();
        final int size = mViews.size();
        final float[] dx = new float[size];
        final float[] dy = new float[size];
        int[] location = new int[2];
        for (int i = 0; i < size; i++) {
            View view = mViews.get(i);
            view.getLocationOnScreen(location);
            // Subtracting the current translation recovers the untranslated screen position. For
            // example, a view 100 px wide at x 300 with a point at x 500 gets dx = 500 - 350 =
            // 150.
            dx[i] = pointF.x - (location[0] - view.getTranslationX() + view.getWidth() / 2f);
            dy[i] = pointF.y - (location[1] - view.getTranslationY() + view.getHeight() / 2f);
        }
        // Showing runs the fraction from 1 down to 0, so items travel outward from the point and
        // fade in. Hiding runs from 0 up to 1, so items move into the point and fade out to alpha
        // 0.
        ValueAnimator animator = show ? ValueAnimator.ofFloat(1f, 0f) : ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            for (int i = 0; i < size; i++) {
                View view = mViews.get(i);
                view.setTranslationX(dx[i] * fraction);
                view.setTranslationY(dy[i] * fraction);
                view.setAlpha(1 - fraction);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mHideListener == null)
                    return;
                if (show)
                    mHideListener.onShowAnimationEnd();
                else
                    mHideListener.onHideAnimationEnd();
            }
        });
        animator.start();
    }

    public interface HideListener {
        // 收起菜单, animate: 是否播放收起动画
        void onHide(boolean animate);

        void onHideAnimationEnd();

        void onShowAnimationEnd();
    }
}
