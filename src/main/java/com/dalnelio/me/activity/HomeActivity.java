/*
 * Shows the home calendar with an almanac panel and a written-out label for the selected date, and
 * marks with a dot each day that has stored data. initView must run before initData, fillView and
 * bindListener, because they use the controls it looks up. Each resume, and each
 * "action_refresh_datedata_tag" broadcast, reloads the set of dates with data on a worker thread
 * into hashDateData. The calendar's draw listener reads that map on the UI thread. A broadcast
 * also moves the calendar, almanac and label to the date carried in the intent.
 */
package com.dalnelio.me.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.LinearLayout;

import com.dalnelio.database.common.DbHelper;
import com.dalnelio.framework.utils.CommonHelper;
import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.SysEnums;
import com.dalnelio.me.listener.OnTabActivityResultListener;
import com.dalnelio.me.model.UserModel;
import com.dalnelio.me.slide.SlideDateTimeListener;
import com.dalnelio.me.slide.SlideDateTimePicker;
import com.dalnelio.me.view.AlmanacView;
import com.dalnelio.me.view.SelectDateView;
import com.dalnelio.me.views.DatePicker;

import java.util.Date;
import java.util.HashMap;

public class HomeActivity extends BaseActivity implements OnTabActivityResultListener {

    private final String TAG = HomeActivity.class.getSimpleName();
    //日历控件
    private DatePicker dp_date;
    //选择日期控件
    private SelectDateView view_select_date;
    //黄历控件
    private AlmanacView view_almanac;
    //黄历容器控件
    private LinearLayout ll_almanac;
    //抽屉控件
    private DrawerLayout dl_content;

    /**
     * Keys are date strings in the DateHelper.getYYYYMMDD format, and the draw listener only tests
     * whether a key is present. getDateData replaces the whole map from a worker thread, so
     * volatile lets the UI thread see the new reference.
     */
    private volatile HashMap<String, Integer> hashDateData = new HashMap<>();
    //日期数据广播接收器
    private RefreshDateDataBroadcastReceiver mBroadcastReceiver;

    //文字画笔
    private TextPaint mTextPaint;
    //文字偏移Y
    private float offsetY = 0;
    //用户
    private UserModel user;

    @Override
    public void initView() {
        setContentView(R.layout.activity_home);
        //实例化控件
        dl_content = (DrawerLayout) findViewById(R.id.dl_content);
        dp_date = (DatePicker) findViewById(R.id.dp_date);
        ll_almanac = (LinearLayout) findViewById(R.id.ll_almanac);
        view_almanac = (AlmanacView) findViewById(R.id.view_almanac);
        view_select_date = (SelectDateView) findViewById(R.id.view_select_date);
    }

    @Override
    public void initData() {
        // The dot is drawn 13dp below the y coordinate the calendar hands to the draw listener.
        offsetY = CommonHelper.dp2px(mContext, 13);
        dp_date.isSelectToday(true);

        // Center alignment puts the dot centred on startX for each day cell.
        mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.DITHER_FLAG | TextPaint.DEV_KERN_TEXT_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(0xFF53CAC3);
        mTextPaint.setTextSize(CommonHelper.dp2px(mContext, 26));

        IntentFilter filter = new IntentFilter();//创建IntentFilter对象
        filter.addAction("action_refresh_datedata_tag");
        //注册广播接收器，接收消息
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new RefreshDateDataBroadcastReceiver();
        }
        // Registration is paired with the unregisterReceiver call in onDestroy.
        registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void fillView() {
        tv_head_title.setText("主页");
        //设置左侧图标
        Drawable imgLeft = getResources().getDrawable(R.mipmap.ic_setting);
        imgLeft.setBounds(0, 0, imgLeft.getMinimumWidth(), imgLeft.getMinimumHeight());
        tv_head_left.setCompoundDrawables(imgLeft, null, null, null);
        //设置右侧图标
        tv_head_right.setVisibility(View.VISIBLE);
        tv_head_right.setText("");
        Drawable imgRight = getResources().getDrawable(R.mipmap.ic_search);
        imgRight.setBounds(0, 0, imgRight.getMinimumWidth(), imgRight.getMinimumHeight());
        tv_head_right.setCompoundDrawables(null, null, imgRight, null);
        //初始化日历
        initCalendar();
        //日期中文
        view_select_date.setSelectDate(new Date(System.currentTimeMillis()));
    }

    @Override
    public void bindListener() {
        // Starts the calendar on today before the listeners are attached.
        dp_date.setSelectDate(new Date());
        //日历控件 - 点击监听事件
        dp_date.setOnDateSelected(selectedDateString -> {
            // The selection callback delivers a list, and only its first entry is used.
            String dateString = selectedDateString.get(0);
            //更新黄历
            view_almanac.setAlmanac(dateString);
            //日期中文
            view_select_date.setSelectDate(DateHelper.stringToDate(dateString));
        });
        //黄历控件 - 监听事件
        view_almanac.setListener(model -> ll_almanac.setVisibility(View.VISIBLE));
        //左侧点击事件
        tv_head_left.setOnClickListener(v -> ((MainActivity) getParent()).openDrawer());
        //日期控件标题 - 点击监听事件
        dp_date.setOnTitleClick(() -> {
            //默认日期
            Date selectedDate = dp_date.getSelectDate();
            //时间选择控件
            SlideDateTimeListener listener = new SlideDateTimeListener() {
                @Override
                public void onDateTimeSet(Date date) {
                    // A date chosen in the slide picker re-seeds the calendar. The almanac and
                    // label are then updated from the same date so all three stay in step.
                    dp_date.initDatepicker(date);
                    view_almanac.setAlmanac(DateHelper.getYYYYMMDD(date));
                    //日期中文
                    view_select_date.setSelectDate(date);

                }
            };
            //时间滑块
            new SlideDateTimePicker.Builder(getSupportFragmentManager())
                    .setListener(listener)
                    .setInitialDate(selectedDate)
                    .build()
                    .show();
        });
        //日历控件 - 绘制监听事件
        dp_date.setOnDrawDayListener((canvas, startX, startY, calendar) -> {
            // Converts the cell's calendar to the same key format that hashDateData uses, so the
            // lookup can match.
            String itemDate = DateHelper.getYYYYMMDD(calendar);
            if (hashDateData.containsKey(itemDate)) {
                canvas.drawText("·", startX, startY + offsetY, mTextPaint);
            }
        });
    }

    /**
     * 初始化日历
     */
    private void initCalendar() {
        //农历配置
        if (DbHelper.getUserSetting(SysEnums.EnumSettingKeys.Lunar.getValue(), 1).getValue() != SysEnums.EnumYesNo.YES.getValue())
            dp_date.isLunarDisplay(false);
        else
            dp_date.isLunarDisplay(true);
        //黄历日期
        Date selectedDate = dp_date.getSelectDate();
        // The almanac follows whatever date the calendar currently holds as selected.
        view_almanac.setAlmanac(DateHelper.getYYYYMMDD(selectedDate));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_head_right) {
            // The search screen is launched through the parent activity, using MainActivity's
            // request code.
            UIHelper.startActivityForResult(mContext.getParent(), SearchActivity.class, MainActivity.SEARCH_REQUEST_CODE, null);
        }
    }

    /**
     * Tab results are ignored on this screen.
     */
    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume lets the dots reflect data changed on other screens.
        getDateData();
    }

    private void getDateData() {
        // With no current user, no load is started and the existing map is kept.
        user = MyApplication.user;
        if (user != null) {
            // 开启子线程执行后续IO操作
            new Thread(() -> {
                //有数据的日期
                hashDateData = DbHelper.getHashMapDateData(user.getUserId());
            }).start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销广播接收器
        if (mBroadcastReceiver != null) {
            // The receiver is null only if initData never ran. The check avoids unregistering
            // something that was never registered.
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * 接收日期数据刷新广播
     */
    public class RefreshDateDataBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this action, so every delivery passes the check. The
            // reload comes first, then the jump to the reminded date.
            if (intent.getAction().equals("action_refresh_datedata_tag")) {
                //刷新日期数据
                getDateData();
                //提醒当前日期
                refreshRemindData(intent);
            }
        }
    }

    /**
     * Refreshes the almanac and re-reads the lunar display setting from the database.
     */
    @Override
    public void onRefresh() {
        //更新黄历
        view_almanac.onRefresh();
        //更新日历
        initCalendar();
    }

    @Override
    public void onGoBack(View view) {

    }

    /**
     * Reads the reminder date from the "remind_alarm_date_tag" extra. Any exception thrown while
     * parsing or applying it is caught, so the screen keeps its current date.
     */
    private void refreshRemindData(Intent intent) {
        try {
            String dateString = intent.getStringExtra("remind_alarm_date_tag");
            Date date = DateHelper.stringToDate(dateString);
            //更新日历
            dp_date.initDatepicker(date);
            //刷新黄历
            view_almanac.setAlmanac(DateHelper.getYYYYMMDD(date));
            //日期中文
            view_select_date.setSelectDate(date);
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage());
        }
    }
}
