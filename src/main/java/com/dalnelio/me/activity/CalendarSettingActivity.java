/*
 * Shows two calendar display switches, lunar and almanac, and stores each change at once as a 1 or
 * 0 user setting through DbHelper. The screen reads the settings only when filling the view and
 * writes them only from the checkbox clicks.
 */
package com.dalnelio.me.activity;

import android.view.View;
import android.widget.CheckBox;

import com.dalnelio.database.common.DbHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.SysEnums;

/**
 * 日历设置
 */
public class CalendarSettingActivity extends BaseActivity {

    private CheckBox cb_lunar, cb_almanac;
    @Override
    public void initView() {
        setContentView(R.layout.activity_calendar_setting);
        cb_lunar = (CheckBox) findViewById(R.id.cb_lunar);
        cb_almanac = (CheckBox) findViewById(R.id.cb_almanac);
    }

    @Override
    public void initData() {
    }

    @Override
    public void fillView() {
        tv_head_title.setText("日历设置");
        // A missing setting defaults to 1 for lunar and 0 for almanac, so lunar starts checked;
        // only the value 1 checks a box.
        int lunarValue = DbHelper.getUserSetting(SysEnums.EnumSettingKeys.Lunar.getValue(), 1).getValue();
        int almanacValue = DbHelper.getUserSetting(SysEnums.EnumSettingKeys.Almanac.getValue(), 0).getValue();
        cb_lunar.setChecked(lunarValue == 1);
        cb_almanac.setChecked(almanacValue == 1);
    }

    @Override
    public void bindListener() {
        cb_lunar.setOnClickListener(v -> DbHelper.saveUserSetting(SysEnums.EnumSettingKeys.Lunar.getValue(), cb_lunar.isChecked()?1:0));
        cb_almanac.setOnClickListener(v -> DbHelper.saveUserSetting(SysEnums.EnumSettingKeys.Almanac.getValue(), cb_almanac.isChecked()?1:0));
    }

    @Override
    public void onClick(View v) {

    }
}
