/*
 * Adds a numeric-string check and a ListView height measurement to the static helpers inherited
 * from CommonHelper.
 */
package com.dalnelio.me.common;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalnelio.framework.utils.CommonHelper;

/**
 * 功能描述：通用工具；isEmail、getPackageInfo 继承自 CommonHelper
 */
public class Common extends CommonHelper {

    /**
     * 非负数字，可带小数，如 "200"、"66.6"
     */
    public static boolean isNumeric(String str) {
        // One or more digits, optionally followed by a dot and more digits. "5.", ".5", "-1" and
        // "" are rejected, and null returns false.
        return str != null && str.matches("\\d+(\\.\\d+)?");
    }

    /**
     * 按各行测量高度加分割线计算 ListView 的总高度
     */
    public static int getTotalHeightofListView(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            // With no adapter the height is 0.
            return 0;
        }
        int total = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh, with no recycled view, and measured without constraints.
            // Three rows of 40 px with a 1 px divider give 40*3 + 1*2 = 122.
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += item.getMeasuredHeight();
        }
        return total + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
    }
}
