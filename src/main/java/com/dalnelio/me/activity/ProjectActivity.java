/*
 * Shows the current user's 事由 list, which is held as Project rows in the local DB and kept in step
 * with the server. The screen works either as a plain list or, when started with business_code_tag
 * 1, as a picker that hands the tapped Project back to the caller. loadData is the single refresh
 * path: it redraws from the DB, fetches the server list, writes that list to the DB and redraws
 * again. Adding and editing happen in ProjectAddActivity and ProjectEditActivity, which are
 * started for a result, and a RESULT_OK from either one triggers loadData. Deleting runs in place
 * through a confirm dialog, a server call, and then a local delete and reload.
 */
package com.dalnelio.me.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnelio.database.common.DbHelper;
import com.dalnelio.database.domain.Project;
import com.dalnelio.framework.adapter.CommonAdapter;
import com.dalnelio.framework.adapter.ViewHolder;
import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.SysStatusCode;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.model.MessageResult;
import com.dalnelio.me.model.ProjectModel;
import com.dalnelio.me.model.UserModel;
import com.dalnelio.me.view.DoubleButtonDialog;
import com.dalnelio.me.view.InputDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ProjectActivity extends BaseActivity{

    private final String TAG = "ProjectActivity";
    private ListView lv_project;
    /**
     * Built once in fillView over listProject. Every refresh clears and refills that same list
     * object and then calls notifyDataSetChanged; it never assigns a new list.
     */
    private CommonAdapter<Project> adapter;
    private List<Project> listProject = new ArrayList<>();
    /**
     * Read once when the activity object is built. Every DB read and write on this screen uses its
     * user id.
     */
    private UserModel user = MyApplication.getCurrentUser();

    /**
     * Both request codes are matched in onActivityResult, and each of them leads to loadData.
     */
    private final static int PROJECT_ADD_REQUEST_CODE = 1; //添加事由后返回
    private final static int PROJECT_EDIT_REQUEST_CODE = 2; //编辑事由后返回

    /**
     * Extras key under which returnProject puts the chosen Project for the caller.
     */
    public static final String PROJECT_TAG = "project_tag";

    /**
     * Static, so the value is shared by all ProjectActivity instances and is overwritten in
     * initData whenever one is created. The value 1 means picker mode, where tapping a row returns
     * it through returnProject. Any other value, including the default 0, means plain list mode.
     */
    private static int businessCode = 0;//页面操作业务状态

    @Override
    public void initView() {
        setContentView(R.layout.activity_project);
        lv_project = (ListView) findViewById(R.id.lv_project);
    }

    @Override
    public void initData() {
        // A missing extra gives 0, which is plain list mode.
        businessCode = getIntent().getIntExtra("business_code_tag", 0);
    }

    @Override
    public void fillView() {
        // The header's right button opens ProjectAddActivity; see onClick.
        btn_head_right.setVisibility(View.VISIBLE);
        btn_head_right.setImageResource(R.mipmap.ic_plus);
        tv_head_title.setText("事由");
        // Each row shows the project name with an edit link and a delete link. The edit link
        // always opens ProjectEditActivity, even in picker mode, while a tap on the row itself
        // depends on businessCode (see bindListener).
        adapter = new CommonAdapter<Project>(this, listProject, R.layout.view_project_item) {
            @Override
            public void convert(final ViewHolder holder, final Project model, final int position) {
                holder.setText(R.id.tv_project_name, model.getProjectName());
                TextView tv_edit = holder.getView(R.id.tv_edit);
                tv_edit.setOnClickListener(view -> {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(ProjectEditActivity.PROJECT_MODEL_TAG, model);
                    // Request code 2 makes onActivityResult reload the list when the editor
                    // returns RESULT_OK.
                    UIHelper.startActivityForResult(ProjectActivity.this.mContext, ProjectEditActivity.class, ProjectActivity.PROJECT_EDIT_REQUEST_CODE, bundle);
                });
                TextView tv_delete = holder.getView(R.id.tv_delete);
                // Deletes in place after confirmation instead of opening the editor.
                tv_delete.setOnClickListener(view -> delete(model));
            }
        };
        lv_project.setAdapter(adapter);
        // The adapter must be set before this call, because both refresh steps in loadData call
        // adapter.notifyDataSetChanged.
        loadData();//请求后台数据
    }

    @Override
    public void bindListener() {
        super.bindListener();
        lv_project.setOnItemClickListener((adapterView, view, position, id) -> {
            Project model = listProject.get(position);

            // In picker mode the tapped Project goes back to the caller and this screen finishes.
            // Otherwise the row opens the editor with request code 2, the same as the edit link.
            if(businessCode == 1){//事由选择
                returnProject(model);
            }else{//正常跳转页面编辑
                Bundle bundle = new Bundle();
                bundle.putSerializable(ProjectEditActivity.PROJECT_MODEL_TAG, model);
                UIHelper.startActivityForResult(mContext, ProjectEditActivity.class, ProjectActivity.PROJECT_EDIT_REQUEST_CODE, bundle);
            }

        });
    }

    /**
     * Runs two independent steps. Rows already in the local DB are shown on the next looper pass.
     * The server list is then written to the DB on a background thread, and the view is read
     * again from the DB once that write is done.
     */
    private void loadData(){
        //先从本地读取
        new Handler().post(() -> {
            // Clearing first makes the refill a full replacement, so a row deleted from the DB
            // also disappears from the view.
            listProject.clear();
            listProject.addAll(DbHelper.getProjects(user.getUserId()));
            adapter.notifyDataSetChanged();
        });

        //持久化网络数据
        HttpUtils httpUtils = new HttpUtils();
        // No fields are added beyond the common parameters from MyApplication.
        RequestParams params = MyApplication.getRequestParams();
        // Cache expiry 0 means a repeated GET to this URL is not answered from xUtils' response
        // cache, so each reload asks the network again.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, URLS.PROJECT_LIST, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UIHelper.hideLoading();

                try {
                    MyLog.i(TAG, responseInfo.result);

                    // Parsed on the callback thread. A malformed body throws here and is only
                    // logged by the catch below, which leaves the list as the first step read it
                    // from the DB.
                    List<ProjectModel> list = JSON.parseArray(responseInfo.result, ProjectModel.class);
                    // The DB work runs on a worker thread. Only the final reload and
                    // notifyDataSetChanged are posted back through runOnUiThread, because the
                    // adapter's backing list must change on the UI thread.
                    new Thread(() -> {
                        // One timestamp is taken for the whole batch, so every synced row gets the
                        // same create and modify time, for example all ten rows of a ten-item
                        // reply.
                        String currentTime = DateHelper.getYYYYMMMDDHHMM(System.currentTimeMillis());
                        List<Project> listDB = new ArrayList<>();
                        for (ProjectModel model: list) {
                            Project project = new Project();
                            project.setProjectId(model.getProjectId());
                            project.setProjectName(model.getProjectName());
                            // Each row is stamped with the current user's id so that
                            // DbHelper.getProjects(user.getUserId()) finds it on the reload.
                            project.setUserId(user.getUserId());
                            project.setCreateTime(currentTime);
                            // 2 is the same record status that the add and edit paths store after
                            // a server success.
                            project.setRecordStatus(2);
                            project.setModifyTime(currentTime);
                            listDB.add(project);
                        }
                        // The whole batch is written in one call, and the reload below runs only
                        // after this call returns.
                        DbHelper.saveProject(listDB);
                        runOnUiThread(() -> {
                            listProject.clear();
                            listProject.addAll(DbHelper.getProjects(user.getUserId()));
                            adapter.notifyDataSetChanged();
                        });
                    }).start();

                } catch (Exception e) {
                    // This catch covers only the parsing and the starting of the thread; an
                    // exception thrown inside the worker thread's lambda does not reach it.
                    MyLog.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                // On a network failure the rows shown by the first step stay in place and the user
                // sees no message.
                UIHelper.hideLoading();
                MyLog.e(TAG, msg);
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // super.onClick runs first. After that only the header's right button is handled here, and
        // it opens ProjectAddActivity with request code 1.
        switch (view.getId()){
            case R.id.btn_head_right:
                UIHelper.startActivityForResult(mContext, ProjectAddActivity.class, ProjectActivity.PROJECT_ADD_REQUEST_CODE, null);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only RESULT_OK reloads; a back press or any other result code leaves the list untouched.
        // Both request codes refresh the same way because the child screens have already written
        // the DB before finishing.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case PROJECT_ADD_REQUEST_CODE:
                        loadData();
                        break;
                    case PROJECT_EDIT_REQUEST_CODE:
                        loadData();
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dialog-based add. An empty entry only shows a toast and keeps the dialog open. Otherwise the
     * name is POSTed, and on SUCCESS the id from mesResult.getData() is combined with the name
     * into a local Project. That Project is saved, the list is reloaded, and in picker mode the
     * new Project is returned to the caller.
     */
    private void addProject(){
        new InputDialog(mContext, "添加事由", "", new InputDialog.OnButtonListener() {
            @Override
            public void onLeftListener(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void  onRightListener(final Dialog dialog, final String content) {

                if(TextUtils.isEmpty(content)){
                    UIHelper.toastMessage(mContext, "请输入事由");
                }else{
                    HttpUtils httpUtils = new HttpUtils();
                    RequestParams params = MyApplication.getRequestParams();
                    params.addBodyParameter("ProjectName", content);

                    //先网络提交数据到后台,然后获取Id,合成Model，插入到本地库，然后刷新视图
                    httpUtils.send(HttpRequest.HttpMethod.POST, URLS.PROJECT_ADD, params, new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            UIHelper.showLoading(mContext, "正在提交数据，请稍等...");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            UIHelper.hideLoading();

                            MessageResult mesResult = MessageResult.parse(responseInfo.result);
                            if(mesResult.getCode() == SysStatusCode.SUCCESS){//添加成功
                                Project model = new Project();
                                model.setProjectId(mesResult.getData());
                                model.setProjectName(content);
                                model.setUserId(user.getUserId());
                                model.setCreateTime(DateHelper.getDefaultDate(System.currentTimeMillis()));
                                model.setRecordStatus(2);
                                model.setModifyTime(DateHelper.getDefaultDate(System.currentTimeMillis()));
                                DbHelper.saveProject(model);
                                dialog.dismiss();
                                UIHelper.toastMessage(mContext, "事由添加成功");
                                loadData();

                                returnProject(model);
                            }else{//添加失败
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
        }).onShow();
    }

    /**
     * Same flow as addProject, but for an existing Project. The dialog starts with the current
     * name, and the POST sends ProjectId together with the new name. On SUCCESS a fresh Project
     * carrying the same id is written through DbHelper.saveProject, then the list reloads and
     * picker mode returns the Project.
     */
    private void edit(final Project model){
        new InputDialog(mContext, "修改事由", model.getProjectName(), new InputDialog.OnButtonListener() {
            @Override
            public void onLeftListener(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightListener(final Dialog dialog, final String content) {
                if(TextUtils.isEmpty(content)){
                    UIHelper.toastMessage(mContext, "请输入事由");
                }else{
                    HttpUtils httpUtils = new HttpUtils();
                    RequestParams params = MyApplication.getRequestParams();
                    params.addBodyParameter("ProjectId", model.getProjectId());
                    params.addBodyParameter("ProjectName", content);

                    //先网络提交数据到后台,合成Model，更新本地库，然后刷新视图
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
                                Project project = new Project();
                                project.setProjectId(model.getProjectId());
                                project.setProjectName(content);
                                project.setUserId(user.getUserId());
                                // The create time is also set to now instead of being copied from
                                // model.
                                project.setCreateTime(DateHelper.getDefaultDate(System.currentTimeMillis()));
                                project.setRecordStatus(2);
                                project.setModifyTime(DateHelper.getDefaultDate(System.currentTimeMillis()));
                                DbHelper.saveProject(project);
                                dialog.dismiss();
                                UIHelper.toastMessage(mContext, "事由修改成功");
                                loadData();

                                returnProject(project);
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
        }).onShow();
    }

    private void delete(final Project model){
        // The dialog is dismissed before the request is sent, and no loading indicator is shown
        // while the request runs.
        new DoubleButtonDialog(mContext, MessageFormat.format("确定删除【{0}】事由?", model.getProjectName()), new DoubleButtonDialog.OnButtonListener() {
            @Override
            public void onLeftListener(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightListener(Dialog dialog) {
                dialog.dismiss();
                // The id goes into the path after PROJECT_DELETE and a slash; the body carries
                // only the common parameters.
                String url = MessageFormat.format("{0}/{1}", URLS.PROJECT_DELETE, model.getProjectId());
                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = MyApplication.getRequestParams();
                httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>(){

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MessageResult mesResult = MessageResult.parse(responseInfo.result);
                        if(mesResult.getCode() == SysStatusCode.SUCCESS){//删除成功
                            // The local row is removed only after the server reports SUCCESS, so a
                            // rejected or failed request leaves the DB and the list as they were.
                            DbHelper.deleteProject(model.getProjectId());
                            UIHelper.toastMessage(mContext, "当前事由删除成功");
                            loadData();
                        }else{//删除失败
                            UIHelper.toastMessage(mContext, mesResult.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        UIHelper.toastMessage(mContext, R.string.network_anomaly);
                    }
                });
            }
        }).onShow();
    }

    /**
     * Does nothing outside picker mode, so the add and edit paths can call it unconditionally. In
     * picker mode the Project is sent back under PROJECT_TAG with RESULT_OK, and this screen
     * closes.
     */
    private void returnProject(Project model){
        if(businessCode != 1) return;

        Intent intent = new Intent();
        intent.putExtra(PROJECT_TAG, model);
        setResult(RESULT_OK, intent);
        finish();
    }
}
