/*
 * Form screen that creates one project. The trimmed name is POSTed to the server, and a local
 * Project row is written with the id the server returned only after the server reports SUCCESS.
 * The screen then finishes with RESULT_OK, which ProjectActivity treats as its cue to reload from
 * the DB.
 */
package com.dalnelio.me.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalnelio.database.common.DbHelper;
import com.dalnelio.database.domain.Project;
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

public class ProjectAddActivity extends BaseActivity {

    private EditText et_project_name;

    /**
     * Taken when the activity is constructed; its id is stamped on the saved row.
     */
    private UserModel mUser = MyApplication.getCurrentUser();

    @Override
    public void initView() {
        setContentView(R.layout.activity_project_add);
        et_project_name = (EditText) findViewById(R.id.et_project_name);
    }

    @Override
    public void initData() {

    }

    @Override
    public void fillView() {
        tv_head_title.setText("添加事由");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_save:
                save();
                break;
        }
    }

    private void save(){
        // Trimmed so that input made only of spaces counts as empty and is rejected below.
        final String content = et_project_name.getText().toString().trim();
        if(TextUtils.isEmpty(content)){
            UIHelper.toastMessage(mContext, "请输入事由");
        }else{
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = MyApplication.getRequestParams();
            params.addBodyParameter("ProjectName", content);

            //先网络提交数据到后台,然后获取Id,合成Model，插入到本地库
            httpUtils.send(HttpRequest.HttpMethod.POST, URLS.PROJECT_ADD, params, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    super.onStart();
                    // The loading dialog covers the request, and both onSuccess and onFailure
                    // close it.
                    UIHelper.showLoading(mContext, "正在提交数据，请稍等...");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    UIHelper.hideLoading();

                    MessageResult mesResult = MessageResult.parse(responseInfo.result);
                    // Any other code keeps the form open and shows the server's message, so the
                    // user can retry.
                    if(mesResult.getCode() == SysStatusCode.SUCCESS){//添加成功
                        Project model = new Project();
                        // The reply data is the new project's id. The local row uses it, so later
                        // syncs, edits and deletes refer to the same project.
                        model.setProjectId(mesResult.getData());
                        model.setProjectName(content);
                        model.setUserId(mUser.getUserId());
                        model.setCreateTime(DateHelper.getDefaultDate(System.currentTimeMillis()));
                        model.setRecordStatus(2);
                        model.setModifyTime(DateHelper.getDefaultDate(System.currentTimeMillis()));
                        DbHelper.saveProject(model);
                        UIHelper.toastMessage(mContext, "事由添加成功");
                        // No intent data is returned; the caller reloads the whole list instead.
                        ProjectAddActivity.this.setResult(RESULT_OK);
                        finish();
                    }else{//添加失败
                        UIHelper.toastMessage(mContext, mesResult.getMsg());
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // On a network failure nothing is written locally and the form stays filled.
                    UIHelper.hideLoading();
                    UIHelper.toastMessage(mContext, R.string.network_anomaly);
                }
            });
        }
    }
}
