/*
 * Edits or deletes one reminder type that the caller passes in under REMIND_TYPE_MODEL_TAG. Save
 * posts the type id together with the trimmed new name. Delete, reached from the header's right
 * text, asks for confirmation and posts to the delete URL with the id in the path. In both cases
 * the local database changes only after the server returns a success code. The activity then
 * finishes with RESULT_OK, so the list screen reloads from the database.
 */
package com.dalnelio.me.activity;

import android.app.Dialog;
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
import com.dalnelio.me.view.DoubleButtonDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.MessageFormat;

public class RemindTypeEditActivity extends BaseActivity
{
    /**
     * 提醒类型模型
     */
    public static final String REMIND_TYPE_MODEL_TAG="remind_type_model_tag";

    private EditText et_remind_type;

    /**
     * The row being edited, set from the intent in initData; save and delete both take its type id
     * from here, and this class never changes it.
     */
    private RemindType model;
    private UserModel mUser= MyApplication.getCurrentUser();

    @Override
    public void initView()
    {
        setContentView(R.layout.activity_remind_type_edit);

        et_remind_type = (EditText) findViewById(R.id.et_remind_type);
    }

    @Override
    public void initData()
    {
        // Both openers in RemindTypeActivity put the row under this key; fillView reads its name
        // right away, so the extra must be present.
        model=(RemindType) getIntent().getSerializableExtra(REMIND_TYPE_MODEL_TAG);
    }

    @Override
    public void fillView()
    {
        tv_head_title.setText("编辑提醒类型");
        // The header's right text becomes the delete action, handled in onClick.
        tv_head_right.setText("删除");
        tv_head_right.setVisibility(View.VISIBLE);

        et_remind_type.setText(model.getTypeName());
        // Puts the cursor after the last character, for example at 4 for a four-letter name, so
        // typing adds to the end.
        et_remind_type.setSelection(model.getTypeName().length());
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
            case R.id.tv_head_right:
            {
                delete();
                break;
            }
        }
    }

    /**
     * The name is trimmed and must not be empty, and the row is stored locally only when the
     * server code is 0. The row saved locally keeps the id of the model being edited, so it
     * replaces that row.
     */
    private void save(){
        final String content = et_remind_type.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            UIHelper.toastMessage(mContext,"请输入提醒类型名称");
            return;
        }

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();
        // TypeId tells the server which record to rename; it comes from the original model, not
        // from the form.
        params.addBodyParameter("TypeId",model.getTypeId());
        params.addBodyParameter("TypeName",content);
        httpUtils.send(HttpRequest.HttpMethod.POST, URLS.REMIND_TYPE_EDIT, params, new RequestCallBack<String>()
        {
            @Override
            public void onStart() {
                super.onStart();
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
                model.setTypeId(RemindTypeEditActivity.this.model.getTypeId());
                model.setTypeName(content);
                // The create time is set to now instead of being kept from the original row.
                model.setCreateTime(DateHelper.getDefaultDate(System.currentTimeMillis()));
                model.setModifyTime(DateHelper.getDefaultDate(System.currentTimeMillis()));
                model.setRecordStatus(2);
                DbHelper.saveRemindType(model);
                UIHelper.toastMessage(mContext,"提醒类型修改成功");

                // RESULT_OK arrives under the list screen's edit request code, which triggers its
                // reload.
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

    private void delete(){
        new DoubleButtonDialog(mContext, MessageFormat.format("确定删除【{0}】提醒类型?",model.getTypeName()), new DoubleButtonDialog.OnButtonListener() {
            @Override
            public void onLeftListener(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightListener(Dialog dialog) {
                dialog.dismiss();
                // Uses the same delete endpoint and id path segment as the list screen's delete.
                String url=MessageFormat.format("{0}/{1}",URLS.REMIND_TYPE_DELETE,model.getTypeId());
                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = MyApplication.getRequestParams();
                httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> objectResponseInfo) {
                        MessageResult messageResult = MessageResult.parse(objectResponseInfo.result);
                        // On a non-success code the screen stays open and the local row is kept.
                        if (messageResult.getCode() != SysStatusCode.SUCCESS) {
                            UIHelper.toastMessage(mContext, messageResult.getMsg());
                            return;
                        }
                        DbHelper.deleteRemindType(model.getTypeId());
                        UIHelper.toastMessage(mContext, "当前提醒类型删除成功");
                        // Finishing with RESULT_OK makes the list screen reload, so the deleted
                        // row no longer appears there.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Delete shows no loading dialog, so a failure only needs the toast; the
                        // screen stays open.
                        UIHelper.toastMessage(mContext, R.string.network_anomaly);
                    }
                });
            }
        }).onShow();
    }
}
