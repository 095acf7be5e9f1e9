/*
 * Builds a dialog entirely in code: a rounded white panel with a bold title, a scrolling message,
 * a divider and a row of two buttons. builder must be called first, because it creates every view
 * and the Dialog that the setters and show use. Both buttons start hidden and only a button that
 * has been set becomes visible. With one button set, the other collapses and the set one fills the
 * row.
 */
package com.dalnelio.me.utill;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnelio.framework.utils.CommonHelper;

/**
 * 功能描述：通用提示框（标题、内容、左右两个按钮），用法：
 * new PublicDialog(activity).builder().setTitle(..).setMsg(..).setPositiveButton(..).setNegativeButton(..).show()
 * 点击任一按钮先关闭对话框再回调
 */
public class PublicDialog {
    private final Activity activity;
    private Dialog dialog;
    private TextView tvTitle;
    private TextView tvMsg;
    private TextView btnNegative;
    private TextView btnPositive;

    public PublicDialog(Activity activity) {
        this.activity = activity;
    }

    public PublicDialog builder() {
        // Converts 16 dp to pixels once and reuses the value as padding around the title and the
        // message.
        int pad = CommonHelper.dp2px(activity, 16);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(CommonHelper.dp2px(activity, 8));
        // The GradientDrawable gives the panel its rounded corners. The window background is made
        // transparent further down so that only this shape shows.
        root.setBackground(bg);

        tvTitle = new TextView(activity);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextSize(18);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setTextColor(Color.parseColor("#FF333333"));
        tvTitle.setPadding(pad, pad, pad, 0);
        root.addView(tvTitle);

        ScrollView scroll = new ScrollView(activity);
        tvMsg = new TextView(activity);
        tvMsg.setTextSize(15);
        tvMsg.setTextColor(Color.parseColor("#FF666666"));
        tvMsg.setPadding(pad, pad, pad, pad);
        scroll.addView(tvMsg);
        // Zero height with weight 1 gives the message the height left over in the window, and the
        // ScrollView scrolls when the text is longer than that.
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        View line = new View(activity);
        line.setBackgroundColor(Color.parseColor("#FFDDDDDD"));
        // A view one pixel high serves as the divider above the buttons.
        root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(activity);
        btnNegative = newButton(Color.parseColor("#FF666666"));
        btnPositive = newButton(Color.parseColor("#FFE64340"));
        // Width 0 with weight 1 on each splits the row evenly between the visible buttons, each 48
        // dp high.
        buttons.addView(btnNegative, new LinearLayout.LayoutParams(0, CommonHelper.dp2px(activity, 48), 1f));
        buttons.addView(btnPositive, new LinearLayout.LayoutParams(0, CommonHelper.dp2px(activity, 48), 1f));
        root.addView(buttons);

        dialog = new Dialog(activity);
        // Must come before setContentView, because Android accepts window features only before
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The width is 85% of the screen width, for example 918 px on a display 1080 px wide. The
        // height follows the content.
        dialog.getWindow().setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    private TextView newButton(int color) {
        TextView button = new TextView(activity);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(16);
        button.setTextColor(color);
        // Stays hidden until setButton gives the button text and a listener.
        button.setVisibility(View.GONE);
        return button;
    }

    public PublicDialog setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public PublicDialog setMsg(String msg) {
        tvMsg.setText(msg);
        return this;
    }

    public PublicDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(btnPositive, text, listener);
    }

    public PublicDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(btnNegative, text, listener);
    }

    private PublicDialog setButton(TextView button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // Dismisses the dialog before calling the listener, so the listener may open another
        // dialog. The listener must not be null, because it is called unchecked on click.
        button.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onClick(v);
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
