/*
 * Adds nothing to SimpleViewPagerIndicator except its own type name; each constructor passes its
 * arguments straight to the matching superclass constructor.
 */
package com.dalnelio.framework.widget.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 线形指示器：行为全部来自 SimpleViewPagerIndicator（默认即 LINE 样式）
 */
public class LinePagerIndicator extends SimpleViewPagerIndicator {

    public LinePagerIndicator(Context context) {
        super(context);
    }

    public LinePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinePagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
