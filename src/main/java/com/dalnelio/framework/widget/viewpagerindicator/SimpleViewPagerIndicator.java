/*
 * Draws a row of page titles above a ViewPager, with a triangle or line marker under the current
 * one. setViewPager must be called first: it checks the adapter, installs a page listener, and has
 * notifyDataSetChanged build one clickable TextView per page. Scroll callbacks go to move, which
 * turns page index plus offset into a pixel x in mMoveMargin, scrolls the row and invalidates so
 * onDraw paints the marker there. Selection callbacks go to tabSelect, which recolors the titles.
 * Marker geometry is fixed once in the constructor from the screen width.
 */
package com.dalnelio.framework.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelio.framework.utils.CommonHelper;

public class SimpleViewPagerIndicator extends LinearLayout
{
	private static final String TAG = "ViewPagerIndicator";
	
	public static final int TRIANGLE = 1;
	public static final int LINE = 2;

	private Paint diviPaint;
	/**
	 * Static, so setSelectedIndicator changes the marker shape for every instance at once; onDraw
	 * paints no marker for values other than TRIANGLE or LINE.
	 */
	public static int selectedIndicator = LINE;


	private int mMoveMargin = 0;

	private int mTitleWidth;

	private int mTriangleWidth;

	private int mInitLeftMargin;
	private int mTitleCount = 0;

	/**
	 * Number of tabs that fit across the screen; both the tab width in notifyDataSetChanged and
	 * the scroll threshold in move depend on it.
	 */
	private int mVisibableCount = 3;

	private int mTriangleY;

	private int dividerWidth = 3;
	
	private ViewPager mPager;
	private Context mContext;
	private int mScreenWidth;

	public SimpleViewPagerIndicator(Context context)
	{
		this(context, null);
	}

	public SimpleViewPagerIndicator(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SimpleViewPagerIndicator(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		this.mContext = context;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		mScreenWidth = wm.getDefaultDisplay().getWidth();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Sizes come from a third of the screen with integer division: a width of 1080 gives
		// mTitleWidth 360, mTriangleWidth 60 and mInitLeftMargin 180 - 30 = 150, which centres the
		// triangle under the first tab.
		mTitleWidth = mScreenWidth / 3;
		mTriangleWidth = mScreenWidth / 3 / 6;
		mInitLeftMargin = mScreenWidth / 3 / 2 - mTriangleWidth / 2;
		mTriangleY = CommonHelper.dp2px(context, 50.0F);
		// Converts the default of 3 into dp-scaled pixels, which then becomes the stroke width of
		// the marker paint.
		dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);
		// LinearLayout skips onDraw by default; clearing this flag lets the marker be painted.
		setWillNotDraw(false);
		diviPaint = new Paint();
		diviPaint.setAntiAlias(true);
		diviPaint.setStrokeWidth(dividerWidth);
	}
	
	private int indicatorColor = 0xFF52B800; 
	private int textSelectedColor = 0xFF52B800;
	private int textUnselectColor = 0xFF808080;


	private void move(int position, float positionOffset)
	{
		// The triangle x starts from mInitLeftMargin so the triangle stays centred, while the line
		// x starts at the tab's left edge. With width 1080, position 1 and offset 0.5, the
		// triangle gives 150 + 360 + 180 = 690 and the line gives 360 + 180 = 540.
		if (selectedIndicator == TRIANGLE)
		{
			mMoveMargin = (int) (mInitLeftMargin + position * mTitleWidth + mTitleWidth * positionOffset);
		} else if (selectedIndicator == LINE)
		{
			mMoveMargin = (int) (position * mTitleWidth + mTitleWidth * positionOffset);
			
		}
		// The row scrolls only from page mVisibableCount - 2 up to mTitleCount - 3. With 3 visible
		// tabs and 5 titles, page 2 at offset 0.5 scrolls to 360 + 180 = 540.
		if (position >= (mVisibableCount - 2) && position < mTitleCount - 2)
		{
			this.scrollTo((int) ((position - (mVisibableCount - 2)) * mTitleWidth + mTitleWidth * positionOffset), 0);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		diviPaint.setColor(indicatorColor);
		if(selectedIndicator == TRIANGLE)
		{
			// Until the first scroll callback mMoveMargin is still 0, so the triangle is placed
			// under the first tab.
			if (mMoveMargin == 0)
			{
				mMoveMargin = mInitLeftMargin;
			}
			Path path = new Path();
			// The base runs along mTriangleY and the apex sits half a width above it, so the
			// triangle points up.
			path.moveTo(mMoveMargin, mTriangleY);
			path.lineTo(mMoveMargin + mTriangleWidth, mTriangleY);
			path.lineTo(mMoveMargin + mTriangleWidth / 2, mTriangleY - mTriangleWidth / 2);
			path.close();
			canvas.drawPath(path, diviPaint);

		}else if(selectedIndicator == LINE)
		{
			// The line spans one full tab width at mTriangleY.
			canvas.drawLine(mMoveMargin, mTriangleY, mMoveMargin + mTitleWidth, mTriangleY, diviPaint);
		}
	}

	public void setSelectedIndicator(int selectedIndicator)
	{
		SimpleViewPagerIndicator.selectedIndicator = selectedIndicator;
	}

	private void tabSelect(int position)
	{
		// Casts each child up to mTitleCount to TextView, relying on notifyDataSetChanged having
		// added only those views; only the tab at position gets the selected color.
		for (int i = 0; i < mTitleCount; i++)
		{
			TextView view = (TextView) this.getChildAt(i);
			if(position == i)
				view.setTextColor(textSelectedColor);
			else 
				view.setTextColor(textUnselectColor);
		}
	}

	public void setViewPager(ViewPager mPager)
	{
		this.mPager = mPager;
		// The adapter supplies the count and titles, so without one the exception is thrown before
		// any listener is installed.
		if (mPager.getAdapter() == null)
		{
			throw new IllegalStateException(
					"ViewPager does not have adapter instance.");
		}
		this.mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				tabSelect(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels)
			{
				move(position, positionOffset);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
		notifyDataSetChanged();
	}

	private void notifyDataSetChanged()
	{
		// Removing the old views first keeps child indexes equal to page indexes, which tabSelect
		// relies on.
		this.removeAllViews();// 先移除所有的view
		mTitleCount = mPager.getAdapter().getCount();

		for (int i = 0; i < mTitleCount; i++)
		{
			// A final copy of the loop index for the click listener, so each tab switches the
			// pager to its own page.
			final int index = i;
			TextView view = new TextView(mContext);
			view.setText(Html.fromHtml(mPager.getAdapter().getPageTitle(i).toString()));
			// setTextSize uses sp by default; dividing by fontScale cancels the user's font scale,
			// so titles render at a fixed 14dp.
			view.setTextSize(14.0F / getResources().getConfiguration().fontScale);
			view.setGravity(Gravity.CENTER);
			view.setTextColor(textUnselectColor);
			// Each tab takes the screen width over mVisibableCount, which matches mTitleWidth when
			// that count is 3.
			@SuppressWarnings("deprecation")
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					mScreenWidth / mVisibableCount,
					LinearLayout.LayoutParams.FILL_PARENT);
			view.setLayoutParams(lp);
			this.addView(view);
			view.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mPager.setCurrentItem(index);
				}
			});
		}
		// Colors the new tabs to match the pager's current page.
		tabSelect(mPager.getCurrentItem());
	}
	
	public void setSelect(int index)
	{
		mPager.setCurrentItem(index);
		// tabSelect also runs directly, so the colors update even when no page-change callback
		// follows.
		tabSelect(index);
	}
	
	/**
	 * <p>Description: set selected color</p>
	 */
	public void setSelectedColor(int selectColor)
	{
		// Applies only from the next tabSelect call; tabs already colored keep their color.
		this.textSelectedColor = selectColor;
	}
	
	/**
	 * <p>Description: set unselect color</p>
	 */
	public void setUnselectColor(int unselectColor)
	{
		textUnselectColor = unselectColor;
	}
	
	/**
	 * <p>Description: set indicator color</p>
	 */
	public void setIndicatorColor(int indicatorColor)
	{
		// Read on every onDraw, so the new color shows at the next redraw.
		this.indicatorColor = indicatorColor;
	}
}
