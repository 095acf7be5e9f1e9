/*
 * A settings menu that opens profile, donation, feedback, backup, calendar and about screens, runs
 * the version check, and offers sharing, a store rating link, logout and account deletion. Login
 * state is held in user. initData recomputes it together with the visibility of the account rows,
 * and it runs again on every resume and after a successful login, so the rows follow the current
 * login. Profile, backup and logout need a user and send the user to login otherwise. Logout and
 * deletion both clear the login and return RESULT_OK to the caller.
 */
package com.dalnelio.me.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelio.framework.utils.CommonHelper;
import com.dalnelio.framework.utils.SharedHelper;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.framework.utils.versionUpdate.AppUpdateClass;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.model.UserModel;
import com.dalnelio.me.utill.PublicDialog;
import com.dalnelio.me.view.DoubleButtonDialog;
import com.dalnelio.me.view.SharePopupWindow;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class SettingActivity extends BaseActivity {
    private final String TAG = SettingActivity.class.getSimpleName();
    /**
     * Request code for the login screen opened by toLogin. It is the only code onActivityResult
     * acts on.
     */
    private final int LOGIN_REQUEST_CODE = 1;
    private RelativeLayout rl_wrap;
    private LinearLayout ll_center;
    private RelativeLayout rl_logout;
    private UserModel user;
    private TextView tv_version;
    private TextView delete_user;

    @Override
    public void initView() {
        setContentView(R.layout.activity_setting);
        rl_wrap = findViewById(R.id.rl_wrap);
        ll_center = findViewById(R.id.ll_center);
        tv_version = findViewById(R.id.tv_version);
        rl_logout = findViewById(R.id.rl_logout);
        delete_user = findViewById(R.id.delete_user);
    }

    @Override
    public void initData() {
        // The cached user is used as a fallback only when no gesture password is stored. With a
        // gesture password and no MyApplication.user, user stays null and the account rows are
        // hidden.
        user = MyApplication.user;
        String password = (String) SharedHelper.get("is_gesture_password", "");
        if (user == null && TextUtils.isEmpty(password)) {
            user = MyApplication.getCacheUser();
        }
        // Rows are made visible first, because initData runs again on each resume. A login made
        // since the last run therefore shows them again, while no user hides them below.
        ll_center.setVisibility(View.VISIBLE);
        rl_logout.setVisibility(View.VISIBLE);
        delete_user.setVisibility(View.VISIBLE);
        //判断是否登录 如果没有登录 隐藏退出登录布局
        if (user == null) {
            ll_center.setVisibility(View.GONE);
            rl_logout.setVisibility(View.GONE);
            delete_user.setVisibility(View.GONE);
        }

        // app版本显示
        String versionName = CommonHelper.getCurrentVersion().versionName;
        // Shown as "V", then the version name, then a trailing space.
        tv_version.setText("V" + versionName + " ");

    }

    @Override
    public void fillView() {
        tv_head_title.setText("设置");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_center:
                // Profile, backup and logout share this guard: without a user, login opens with
                // LOGIN_REQUEST_CODE and the action stops.
                if (user == null) {
                    toLogin();
                    return;
                }
                UIHelper.startActivity(mContext, PersonalCenterActivity.class);
                break;
            case R.id.tv_donation:
                UIHelper.startActivity(mContext, DonationActivity.class);
                break;
            case R.id.rl_version:
                // The version check runs on every tap of the version row, with true as its second
                // argument.
                AppUpdateClass.getCommonAppUpdate(this, true);
                break;
            case R.id.tv_feedback:
                UIHelper.startActivity(mContext, FeedbackMainActivity.class);
                break;
            case R.id.tv_backup:
                if (user == null) {
                    toLogin();
                    return;
                }
                UIHelper.startActivity(mContext, BackupActivity.class);
                break;
            case R.id.tv_calendar_setting:
                UIHelper.startActivity(mContext, CalendarSettingActivity.class);
                break;
            case R.id.tv_logout:
                if (user == null) {
                    toLogin();
                    return;
                }
                logout();
                break;
            case R.id.tv_praise:
                praise();
                break;
            case R.id.tv_about:
                UIHelper.startActivity(mContext, AboutActivity.class);
                break;
            case R.id.tv_share:
                share();
                break;
            case R.id.delete_user:
                PublicDialog dialog = new PublicDialog(SettingActivity.this);
                // Account deletion asks for confirmation first. The request sends only the base
                // params from getRequestParams. Any HTTP success clears the local login, hides the loading
                // dialog and closes with RESULT_OK without parsing the body. A failure only hides the
                // loading dialog.
                dialog.builder()
                        .setTitle("注销须知")
                        .setMsg(getResources().getString(R.string.string_cancel_account_explain))
                        .setPositiveButton(getResources().getString(R.string.string_cancel_account_butt2),
                                (view) -> {
                                    //注销账号
                                    HttpUtils httpUtils = new HttpUtils();
                                    RequestParams params = MyApplication.getRequestParams();

                                    httpUtils.send(HttpRequest.HttpMethod.POST,
                                            URLS.USER_LOGOUT,
                                            params, new RequestCallBack<String>() {
                                                @Override
                                                public void onStart() {
                                                    super.onStart();
                                                    UIHelper.showLoading(mContext, "正在注销...");
                                                }

                                                @Override
                                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                                    //清除登录信息
                                                    MyApplication.cleanLogin();
                                                    UIHelper.hideLoading();
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }

                                                @Override
                                                public void onFailure(HttpException error, String msg) {
                                                    UIHelper.hideLoading();
                                                }
                                            });
                                }).setNegativeButton(getResources().getString(R.string.string_cancel_account_butt1)
                                , view -> {

                        }).show();
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rerunning initData on each resume picks up a login or logout made on another screen, and
        // refreshes row visibility and the version text.
        initData();
    }

    private void toLogin() {
        // Login opens for a result. Only RESULT_OK with LOGIN_REQUEST_CODE triggers a refresh.
        UIHelper.startActivityForResult(mContext, LoginActivity.class, LOGIN_REQUEST_CODE, null);
    }

    private void praise() {
        Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // If no installed app handles the market URI, the exception is caught and the tap has no
        // visible effect.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }

    }


    private void logout() {
        // The left button only dismisses the dialog. The right button clears the login, sets
        // RESULT_OK and closes this screen.
        DoubleButtonDialog dialog = new DoubleButtonDialog(mContext, "确认退出登录?", new DoubleButtonDialog.OnButtonListener() {
            @Override
            public void onLeftListener(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightListener(Dialog dialog) {
                MyApplication.cleanLogin();
                setResult(RESULT_OK);
                finish();
            }
        });
        dialog.onShow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case LOGIN_REQUEST_CODE:
                // initData then re-reads the login state and updates the account rows to match.
                user = MyApplication.getCurrentUser();
                initData();
                break;
        }
    }

    private void share() {
        // 初始化PopupWindow
        SharePopupWindow sharePopupWindow = new SharePopupWindow(mContext, getIntent());
        // 设置layout在PopupWindow中显示的位置
        sharePopupWindow.showAtLocation(rl_wrap,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
