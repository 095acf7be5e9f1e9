/*
 * Edit screen for one Project passed in by the caller. It prefills the name, then either POSTs a
 * rename or, after confirmation, a delete to the server. Each local DB change happens only after
 * the server answers with SUCCESS. After that the screen finishes with RESULT_OK, so
 * ProjectActivity, which started it with request code 2, reloads its list. Any failure shows a
 * toast and keeps the screen open.
 */
package com.dalnelio.me.activity;

import android.app.Dialog;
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
import com.dalnelio.me.view.DoubleButtonDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.MessageFormat;

public class ProjectEditActivity extends BaseActivity {

    /**
     * Extras key under which callers put the Serializable Project to edit; ProjectActivity uses it
     * for both the row tap and the edit link.
     */
    public static final String PROJECT_MODEL_TAG = "project_model_tag";

    private EditText et_project_name;

    /**
     * Set in initData and read by fillView, save and delete. If the intent lacks the extra, this
     * stays null and fillView throws on getProjectName.
     */
    private Project model;
    private UserModel mUser = MyApplication.getCurrentUser();

    @Override
    public void initView() {
        setContentView(R.layout.activity_project_edit);
        et_project_name = (EditText) findViewById(R.id.et_project_name);
    }

    @Override
    public void initData() {
        model = (Project) getIntent().getSerializableExtra(PROJECT_MODEL_TAG);
    }

    @Override
    public void fillView() {
        tv_head_title.setText("编辑事由");
        // The header's right text doubles as the delete action and is routed through onClick.
        tv_head_right.setText("删除");
        tv_head_right.setVisibility(View.VISIBLE);
        et_project_name.setText(model.getProjectName());
        // Places the cursor at the end of the prefilled name, for example at index 4 for a
        // four-character name.
        et_project_name.setSelection(model.getProjectName().length());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_save:
                save();
                break;
            case R.id.tv_head_right:
                delete();
                break;
        }
    }

    private void save(){
        // Trimmed so that input made only of spaces counts as empty and is rejected.
        final String content = et_project_name.getText().toString().trim();
        if(TextUtils.isEmpty(content)){
            UIHelper.toastMessage(mContext, "请输入事由");
        }else{
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = MyApplication.getRequestParams();
            // The unchanged id tells the server which project to rename; only the name is new.
            params.addBodyParameter("ProjectId", model.getProjectId());
            params.addBodyParameter("ProjectName", content);

            //先网络提交数据到后台,合成Model，更新本地库
            httpUtils.send(HttpRequest.HttpMethod.POST, URLS.PROJECT_EDIT, params, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    super.onStart();
                    UIHelper.showLoading(mContext, "正在提交数据，请稍等...");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    UIHelper.hideLoading();

                    MessageResult mesResult = MessageResult.parse(responseInfo.result);
                    if(mesResult.getCode() == SysStatusCode.SUCCESS){//修改成功
                        // A new Project is built instead of changing model. It keeps the same id
                        // and gets the new name, the current user and now for both times, so the
                        // locally stored create time becomes the edit time.
                        Project project = new Project();
                        project.setProjectId(model.getProjectId());
                        project.setProjectName(content);
                        project.setUserId(mUser.getUserId());
                        project.setCreateTime(DateHelper.getDefaultDate(System.currentTimeMillis()));
                        project.setRecordStatus(2);
                        project.setModifyTime(DateHelper.getDefaultDate(System.currentTimeMillis()));
                        DbHelper.saveProject(project);
                        UIHelper.toastMessage(mContext, "事由修改成功");
                        // The caller matches this RESULT_OK against request code 2 and reloads its
                        // list from the DB.
                        ProjectEditActivity.this.setResult(RESULT_OK);
                        finish();
                    }else{//修改失败
                        UIHelper.toastMessage(mContext, mesResult.getMsg());
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    UIHelper.hideLoading();
                    UIHelper.toastMessage(mContext, R.string.network_anomaly);
                }
            });
        }
    }

    private void delete(){
        new DoubleButtonDialog(mContext, MessageFormat.format("确定删除【{0}】事由?", model.getProjectName()), new DoubleButtonDialog.OnButtonListener() {
            @Override
            public void onLeftListener(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightListener(Dialog dialog) {
                // The confirm dialog closes before the request is sent, and no loading indicator
                // is shown for the delete.
                dialog.dismiss();
                // The id goes into the path after PROJECT_DELETE and a slash.
                String url = MessageFormat.format("{0}/{1}", URLS.PROJECT_DELETE, model.getProjectId());
                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = MyApplication.getRequestParams();
                httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>(){

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MessageResult mesResult = MessageResult.parse(responseInfo.result);
                        if(mesResult.getCode() == SysStatusCode.SUCCESS){//删除成功
                            // The local row is removed only once the server confirms; RESULT_OK
                            // then lets the list screen reload without it.
                            DbHelper.deleteProject(model.getProjectId());
                            UIHelper.toastMessage(mContext, "当前事由删除成功");
                            ProjectEditActivity.this.setResult(RESULT_OK);
                            finish();
                        }else{//删除失败
                            UIHelper.toastMessage(mContext, mesResult.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On a network failure the local row and this screen stay as they were.
                        UIHelper.toastMessage(mContext, R.string.network_anomaly);
                    }
                });
            }
        }).onShow();
    }
}
