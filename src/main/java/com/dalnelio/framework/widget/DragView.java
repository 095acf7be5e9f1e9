/*
 * Makes a LinearLayout draggable by scrolling its parent by the finger's movement in raw screen
 * coordinates. After the first layout, a one-shot listener records the view's size. Each touch
 * event first nudges the view back inside the screen, below the status bar, if it has strayed out;
 * otherwise it drags the view. On release, a drag that lasted over 200 ms and travelled over 20 px
 * is consumed so it does not act as a click.
 */
package com.dalnelio.framework.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalnelio.framework.utils.CommonHelper;
import com.dalnelio.framework.utils.MyLog;

public class DragView extends LinearLayout {

	private static final String TAG = "DragView";

	private View rootView;
	private int lastX;
	private int lastY;
	private int mWidth;
	private int mHeight;
	private int mBarHeight;
	private int WINDOW_WIDTH;
	private int WINDOW_HEIGHT;
	private int offsetTop = 0;
	private Context mContext;

	private long currentTimeMillis = 0;
	private int moveX = 0;
	private int moveY = 0;

	public DragView(Context context) {
		this(context, null);
	}

	public DragView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		initView();
	}

	private void initView() {
		rootView = this;
		mBarHeight = getStatusBarHeight(mContext);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		WINDOW_WIDTH = dm.widthPixels;
		WINDOW_HEIGHT = dm.heightPixels;
		ViewTreeObserver viewTreeObserver = getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself, so the size is read only once; until then mWidth
				// and mHeight are 0.
				rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				mWidth = rootView.getWidth();
				mHeight = rootView.getHeight();
				MyLog.e(TAG, "W:" + mWidth + " H:" + mHeight);
			}
		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int eventX = (int) event.getRawX();
		int eventY = (int) event.getRawY();
		MyLog.e(TAG, "X:" + eventX + " Y:" + eventY);
		int[] location = new int[2];

		getLocationOnScreen(location);

		int x = location[0];
		int y = location[1];

		MyLog.e(TAG, "X:" + x + " Y:" + y);

		// Push the view back inside the screen bounds if it has drifted out
		if ((y - mBarHeight) < 0) {
			// Example: y=40 with a 60 px bar gives moveView(0, 20), which moves the view down 20
			// px. Each correction returns true, so that event does not drag the view.
			moveView(0, -(y - mBarHeight));
			return true;
		}
		if (x < 0) {
			moveView(-x, 0);
			return true;
		}
		if ((x + mWidth) > WINDOW_WIDTH) {
			// Example: x=1000, width 200, screen 1080 gives a shift of 120 px to the left.
			moveView(-(x + mWidth - WINDOW_WIDTH), 0);
			return true;
		}
		if ((y + mHeight) > WINDOW_HEIGHT) {
			moveView(0, WINDOW_HEIGHT - (y + mHeight));
			return true;
		}

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			lastX = eventX;
			lastY = eventY;
			moveX = 0;
			moveY = 0;
			currentTimeMillis = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_MOVE:

			// Adds up absolute travel on each axis, so back-and-forth motion counts even when the
			// net shift is small.
			moveX += Math.abs(eventX - lastX);
			moveY += Math.abs(eventY - lastY);

			int moveDx = eventX - lastX;
			int moveDy = eventY - lastY;
			moveView(moveDx, moveDy);

			lastX = eventX;
			lastY = eventY;
			break;
		case MotionEvent.ACTION_UP:

			// A long press that was dragged is consumed instead of being treated as a click
			if ((System.currentTimeMillis() - currentTimeMillis) > 200) {
				// Example: 300 ms with moveX=25 is consumed, while a 150 ms drag falls through to
				// super, which may register a click.
				if ((moveX > 20) || (moveY > 20)) {
					return true;
				}
			}
			break;
		default:
			break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * The parameters shadow the travel fields; scrollBy moves the parent's content opposite to the
	 * scroll, hence the negation.
	 */
	private void moveView(int moveX, int moveY) {
		((View) getParent()).scrollBy(-moveX, -moveY);
	}

	public void setOffsetTop(int topDp) {
		offsetTop = CommonHelper.dp2px(mContext, topDp);
	}

	public void setStartLocation(int[] location) {
		int x = location[0];
		int y = location[1];
		MyLog.e(TAG, "LEFT:" + x + " TOP:" + y);
		// The cast requires the parent's params to be RelativeLayout.LayoutParams.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
		layoutParams.topMargin = y - CommonHelper.dp2px(mContext, 24.0F);
		layoutParams.leftMargin = x;
		setLayoutParams(layoutParams);
	}

	private int getStatusBarHeight(Context context) {
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		// If the dimen is not found, getIdentifier returns 0 and this call throws
		// Resources.NotFoundException.
		return resources.getDimensionPixelSize(resourceId);
	}

}
