/*
 * Search form that collects a friend name and a minimum and maximum amount, then hands them back
 * to the caller without querying anything itself. Pressing the search button runs onSearch, which
 * returns the three values and closes the screen.
 */
package com.dalnelio.me.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;

/**
 * 功能：亲友随礼搜索界面
 *
 *
 */
public class WithCeremonySearchActivity extends BaseActivity
{
    private final String TAG = WithCeremonySearchActivity.class.getSimpleName();

    private EditText et_friend_name,et_min_money,et_max_money;

    @Override public void initView()
    {
        //绑定布局
        setContentView(R.layout.activity_with_ceremony_search);

        //页面控件初始化绑定
        et_friend_name = (EditText) findViewById(R.id.et_friend_name);
        et_min_money = (EditText) findViewById(R.id.et_min_money);
        et_max_money = (EditText) findViewById(R.id.et_max_money);
    }

    @Override
    public void initData() {
    }

    @Override public void fillView()
    {
        tv_head_title.setText("搜索");
    }

    @Override public void onClick(View v)
    {
        super.onClick(v);

        switch(v.getId()){

            case R.id.btn_search:{
                onSearch();
            }
            break;

        }
    }

    private void onSearch()
    {
        String friendName = et_friend_name.getText().toString().trim();
        String minMoney = et_min_money.getText().toString().trim();
        String maxMoney = et_max_money.getText().toString().trim();

        // Values go back as trimmed strings under FriendName, MinMoney and MaxMoney, empty when a
        // field is left blank. Parsing them and checking the range are left to the receiver.
        Intent data = new Intent();
        data.putExtra("FriendName",friendName);
        data.putExtra("MinMoney",minMoney);
        data.putExtra("MaxMoney",maxMoney);

        setResult(RESULT_OK,data);
        finish();
    }

}
