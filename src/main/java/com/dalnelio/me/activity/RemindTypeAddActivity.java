/*
 * Takes a name for a new reminder type, sends it to the server and, on a success code, saves the
 * same row locally with the id the server returns. The activity then finishes with RESULT_OK,
 * which makes the calling list screen reload from the local database. On any failure it stays open
 * with a toast, so the user can try again.
 */
package com.dalnelio.me.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalnelio.database.common.DbHelper;
import com.dalnelio.database.domain.RemindType;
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
 * 提醒类型新增
 */

public class RemindTypeAddActivity extends BaseActivity
{
    private EditText et_remind_type;
    /**
     * Read once at creation; its id becomes the owner of the row saved locally.
     */
    private UserModel mUser= MyApplication.getCurrentUser();

    @Override
    public void initView()
    {
        setContentView(R.layout.activity_remind_type_add);

        et_remind_type = (EditText) findViewById(R.id.et_remind_type);
    }

    @Override
    public void initData()
    {

    }

    @Override
    public void fillView()
    {
        tv_head_title.setText("添加提醒类型");
    }

    @Override
    public void onClick(View view)
    {
        int id=view.getId();
        switch (id){
            case R.id.btn_save:
            {
                save();
                break;
            }
        }
    }

    private void save(){
        // The text is trimmed before the check, so input of only spaces counts as empty and no
        // request is sent.
        final String content = et_remind_type.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            UIHelper.toastMessage(mContext,"请输入提醒类型名称");
            return;
        }

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();
        // Only the name is sent; the type id comes back in the response.
        params.addBodyParameter("TypeName",content);
        httpUtils.send(HttpRequest.HttpMethod.POST, URLS.REMIND_TYPE_ADD, params, new RequestCallBack<String>()
        {
            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog opened here is closed in both onSuccess and onFailure.
                UIHelper.showLoading(mContext, "正在提交数据，请稍等...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> objectResponseInfo)
            {
                UIHelper.hideLoading();

                MessageResult messageResult = MessageResult.parse(objectResponseInfo.result);
                if (messageResult.getCode() != SysStatusCode.SUCCESS) {
                    UIHelper.toastMessage(mContext, messageResult.getMsg());
                    return;
                }

                // 保存到本地
                RemindType model=new RemindType();
                model.setUserId(mUser.getUserId());
                // The new type's id is taken from the response's data field, so the local row
                // carries the server's id.
                model.setTypeId(messageResult.getData());
                model.setTypeName(content);
                model.setCreateTime(DateHelper.getDefaultDate(System.currentTimeMillis()));
                model.setModifyTime(DateHelper.getDefaultDate(System.currentTimeMillis()));
                // Status 2 is the same value the list screen gives to rows it loads from the
                // server.
                model.setRecordStatus(2);
                DbHelper.saveRemindType(model);
                UIHelper.toastMessage(mContext,"提醒类型添加成功");

                // RESULT_OK is set only after the local save, so the caller's reload already sees
                // the new row.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                UIHelper.hideLoading();
                UIHelper.toastMessage(mContext, R.string.network_anomaly);
            }
        });
    }
}
