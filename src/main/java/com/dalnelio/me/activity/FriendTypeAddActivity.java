/*
 * Lets the user enter a new friend type name and posts it to the server. When the server accepts
 * it, the type is saved to the local database and the screen closes with RESULT_OK.
 * FriendTypeActivity starts this screen for a result and reloads its list from the database when
 * it gets that result, which is why the local save comes before setResult.
 */
package com.dalnelio.me.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalnelio.database.common.DbHelper;
import com.dalnelio.database.domain.FriendType;
import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.SysStatusCode;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.model.MessageResult;
import com.dalnelio.me.model.UserModel;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 添加亲友类型
 */
public class FriendTypeAddActivity extends BaseActivity {

    private EditText et_friend_type;
    /**
     * Taken when the activity object is built; its user id is stamped on the saved type.
     */
    private UserModel mUser = MyApplication.getCurrentUser();

    @Override
    public void initView() {
        setContentView(R.layout.activity_friend_type_add);
        et_friend_type = (EditText) findViewById(R.id.et_friend_type);
    }

    @Override
    public void initData() {

    }

    @Override
    public void fillView() {
        tv_head_title.setText("添加亲友类型");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save: // 保存
                save();
                break;
        }
    }

    /**
     * 保存
     */
    private void save() {
        // The name is trimmed, so input made only of spaces counts as empty and is refused before
        // any request.
        final String content = et_friend_type.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            UIHelper.toastMessage(mContext, "请输入亲友类型名称");
            return;
        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();
        params.addBodyParameter("TypeName", content);
        httpUtils.send(HttpRequest.HttpMethod.POST, URLS.FRIEND_TYPE_ADD, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                UIHelper.showLoading(mContext, "正在提交数据，请稍等...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UIHelper.hideLoading();
                MessageResult result = MessageResult.parse(responseInfo.result);
                // A non-success code shows the server's message and keeps the screen open with the
                // entered text.
                if (result.getCode() != SysStatusCode.SUCCESS) {
                    UIHelper.toastMessage(mContext, result.getMsg());
                    return;
                }
                FriendType friend = new FriendType();
                friend.setUserId(mUser.getUserId());
                // The server's data field is the new type id, and the local row is stored under it
                // so later edits and deletes match.
                friend.setTypeId(result.getData());
                friend.setTypeName(content);
                friend.setCreateTime(DateHelper.getDefaultDate(System.currentTimeMillis()));
                friend.setModifyTime(DateHelper.getDefaultDate(System.currentTimeMillis()));
                friend.setRecordStatus(2);
                DbHelper.saveFriendType(friend);

                UIHelper.toastMessage(mContext, "亲友类型添加成功");
                // No intent data is returned; the caller only learns that a type was added and
                // then rereads the database.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                UIHelper.hideLoading();
                // On a network error the screen stays open, so the user can tap save again.
                UIHelper.toastMessage(mContext, R.string.network_anomaly);
            }
        });
    }
}
