/*
 * Shows the statement layout; callers pass a link under the URL extra key, which fillView reads.
 */
package com.dalnelio.me.activity;

import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;

public class StatementActivity extends BaseActivity {

    public static final String URL = "url";
    @Override
    public void initView() {
        setContentView(R.layout.activity_statement);
    }

    @Override
    public void initData() {

    }

    @Override
    public void fillView() {
        String url=getIntent().getStringExtra(URL);

    }
}
