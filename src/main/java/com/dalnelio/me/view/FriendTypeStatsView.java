/*
 * Adds no behaviour of its own: each of the three standard view constructors passes straight to
 * ProjectStatsView, so measuring, drawing and data handling all come from that class.
 */
package com.dalnelio.me.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 注释: 亲友类型统计, 与事由统计同样的两列显示
 */
public class FriendTypeStatsView extends ProjectStatsView {

    public FriendTypeStatsView(Context context) {
        super(context);
    }

    public FriendTypeStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FriendTypeStatsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
