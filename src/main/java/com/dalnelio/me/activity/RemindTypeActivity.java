/*
 * Shows the current user's reminder types in a list backed by the local database, and lets the
 * user add, edit, delete or, in selection mode, pick one. The list field is the adapter's only
 * data: loadData refills it from DbHelper, while pull-to-refresh fetches the types from the
 * server, rebuilds the list and writes the result back to the database on a background thread.
 * Adding and editing happen in RemindTypeAddActivity and RemindTypeEditActivity. When either
 * returns RESULT_OK, the list is reloaded from the local database, which those screens update
 * before finishing. Deletes go to the server first and touch the local row only after a success
 * code.
 */
package com.dalnelio.me.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnelio.database.common.DbHelper;
import com.dalnelio.database.domain.RemindType;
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
import com.dalnelio.me.model.RemindTypeModel;
import com.dalnelio.me.model.UserModel;
import com.dalnelio.me.view.DoubleButtonDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class RemindTypeActivity extends BaseActivity
{
    private final String TAG="ProjectActivity";

    /**
     * Extra key under which the chosen RemindType is handed back to the caller when businessCode
     * is 1.
     */
    public static final String REMIND_TYPE_TAG="remind_type_tag";
    /**
     * This instance's mode, from its own intent.
     */
    private int businessCode;
    /**
     * 新增
     */
    private final static int REMIND_TYPE_ADD_REQUEST_CODE=1;
    /**
     * 编辑
     */
    private final static int REMIND_TYPE_EDIT_REQUEST_CODE=2;

    private ListView lv_remind_type;
    private CommonAdapter<RemindType> adapter;
    /**
     * The adapter is built with this instance, so loadData and loadServiceData clear and refill it
     * in place instead of assigning a new list.
     */
    private List<RemindType> listRemindType=new ArrayList<>();
    private SwipeRefreshLayout srl_remind_type;
    private View view_empty;
    /**
     * Read once when the activity object is created; every local query and save in this screen
     * uses this user's id.
     */
    private UserModel user= MyApplication.getCurrentUser();


    @Override
    public void initView()
    {
        setContentView(R.layout.activity_remind_type);

        lv_remind_type = (ListView) findViewById(R.id.lv_remind_type);
        view_empty=findViewById(R.id.view_empty);
        srl_remind_type=(SwipeRefreshLayout)findViewById(R.id.srl_remind_type);
    }

    @Override
    public void initData()
    {
        // Defaults to 0 when the extra is absent; only the value 1 makes a row tap return the row
        // instead of opening the editor.
        businessCode=getIntent().getIntExtra("business_code_tag",0);
        srl_remind_type.setColorSchemeResources(R.color.app_color,android.R.color.holo_blue_light,android.R.color.holo_red_light,android.R.color.holo_orange_light,android.R.color.holo_green_light);
    }

    @Override
    public void fillView()
    {
        btn_head_right.setVisibility(View.VISIBLE);
        btn_head_right.setImageResource(R.mipmap.ic_plus);
        tv_head_title.setText("提醒类型");
        adapter=new CommonAdapter<RemindType>(this,listRemindType,R.layout.item_remind_type)
        {
            @Override
            public void convert(ViewHolder holder, final RemindType model, int position)
            {
                holder.setText(R.id.tv_remind_type_name,model.getTypeName());
                TextView tv_edit=holder.getView(R.id.tv_edit);
                // The edit link opens the editor in either mode, passing the row under
                // REMIND_TYPE_MODEL_TAG, which RemindTypeEditActivity reads in initData; it uses
                // the edit request code, so a RESULT_OK return reloads the list.
                tv_edit.setOnClickListener(v->
                {
                    Bundle bundle=new Bundle();
                    bundle.putSerializable(RemindTypeEditActivity.REMIND_TYPE_MODEL_TAG,model);
                    UIHelper.startActivityForResult(RemindTypeActivity.this.mContext,RemindTypeEditActivity.class,REMIND_TYPE_EDIT_REQUEST_CODE,bundle);
                });
                TextView tv_delete=holder.getView(R.id.tv_delete);
                // Delete asks for confirmation first; see delete.
                tv_delete.setOnClickListener(v->{delete(model);});
            }
        };
        lv_remind_type.setAdapter(adapter);
        // The first display comes only from the local database; the server is queried only on
        // pull-to-refresh.
        loadData();
    }

    @Override
    public void bindListener()
    {
        super.bindListener();
        lv_remind_type.setOnItemClickListener((parent, view, position, id) ->
        {
            RemindType model=listRemindType.get(position);
            // In selection mode (businessCode 1) a tap returns the row to the caller and finishes;
            // in any other mode it opens the editor, just like the edit link.
            if(businessCode==1){
                returnRemindType(model);
                return;
            }
            Bundle bundle=new Bundle();
            bundle.putSerializable(RemindTypeEditActivity.REMIND_TYPE_MODEL_TAG,model);
            UIHelper.startActivityForResult(mContext,RemindTypeEditActivity.class,REMIND_TYPE_EDIT_REQUEST_CODE,bundle);
        });

        // Pull-to-refresh is the only path here that reads reminder types from the server.
        srl_remind_type.setOnRefreshListener(()->{loadServiceData();});
    }

    /**
     * 加载本地数据
     */
    private void loadData(){
        // new Handler() binds to the calling thread's looper, so the reload runs after the current
        // callback returns; the database read still runs on that thread, not in the background.
        new Handler().post(()->
        {
            listRemindType.clear();
            listRemindType.addAll(DbHelper.getRemindType(user.getUserId()));
            adapter.notifyDataSetChanged();

            // Shown by default and hidden when any row exists: with 0 rows the empty view stays
            // visible, with 3 rows it is hidden.
            view_empty.setVisibility(View.VISIBLE);
            if(listRemindType.size()>0)view_empty.setVisibility(View.GONE);
        });
    }

    /**
     * 加载服务器数据
     */
    private void loadServiceData(){
        HttpUtils httpUtils=new HttpUtils();
        RequestParams params= MyApplication.getRequestParams();
        // A cache expiry of 0 keeps this GET from being answered with a cached response, so a
        // refresh gets current server data.
        httpUtils.configCurrentHttpCacheExpiry(0);//设置缓存
        httpUtils.send(HttpRequest.HttpMethod.GET,URLS.REMIND_TYPE_LIST, params, new RequestCallBack<String>()
        {
            @Override
            public void onStart()
            {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                UIHelper.hideLoading();

                try{
                    // The list shown on screen is cleared before parsing. If parsing throws, it
                    // stays cleared, and the adapter and empty view are told so in catch.
                    listRemindType.clear();
                    List<RemindTypeModel> listRemindTypeModel = JSON.parseArray(responseInfo.result, RemindTypeModel.class);

                    // This local list shadows the field, so the background save below gets its own
                    // list object while the field keeps feeding the adapter.
                    List<RemindType> listRemindType=new ArrayList<>();
                    String currentDate=DateHelper.getYYYYMMMDDHHMM(System.currentTimeMillis());
                    // Each server row becomes a local RemindType owned by the current user, with
                    // recordStatus 2 and both timestamps set to the time of this refresh.
                    for(RemindTypeModel remindTypeModel:listRemindTypeModel){
                        RemindType remindType=new RemindType();
                        remindType.setTypeId(remindTypeModel.getTypeId());
                        remindType.setUserId(user.getUserId());
                        remindType.setTypeName(remindTypeModel.getTypeName());
                        remindType.setCreateTime(currentDate);
                        remindType.setRecordStatus(2);
                        remindType.setModifyTime(currentDate);
                        listRemindType.add(remindType);
                    }

                    RemindTypeActivity.this.listRemindType.addAll(listRemindType);
                    adapter.notifyDataSetChanged();

                    // The database write runs on its own thread so the UI is not held up; the
                    // screen is already updated and does not wait for the save.
                    new Thread(()->{
                        DbHelper.saveRemindType(user.getUserId(),listRemindType);
                    }).start();

                    view_empty.setVisibility(View.VISIBLE);
                    if(RemindTypeActivity.this.listRemindType.size()>0)view_empty.setVisibility(View.GONE);
                }catch (Exception e){
                    MyLog.e(TAG,e.getMessage());
                    adapter.notifyDataSetChanged();
                    view_empty.setVisibility(View.VISIBLE);
                }finally {
                    // Runs after both success and exception, so the refresh spinner is turned off
                    // whenever a response arrives.
                    srl_remind_type.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(HttpException e, final String s)
            {
                // On network failure the previous list stays on screen; only the spinner and
                // loading state are cleared.
                srl_remind_type.setRefreshing(false);
                UIHelper.hideLoading();
                MyLog.e(TAG,s);
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        switch (view.getId()){
            case R.id.btn_head_right:
                // The add screen gets its own request code, which onActivityResult handles the
                // same way as the edit code.
                UIHelper.startActivityForResult(mContext,RemindTypeAddActivity.class, REMIND_TYPE_ADD_REQUEST_CODE,null);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // When a child screen returns without RESULT_OK, the list is left untouched.
        if(resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode){
            case REMIND_TYPE_ADD_REQUEST_CODE:
            // Both child screens write the local database before returning RESULT_OK, so a reload
            // from the database shows the change. The edit screen's delete also returns RESULT_OK
            // under the edit code, so a deleted row disappears here too.
            case REMIND_TYPE_EDIT_REQUEST_CODE:
            {
                loadData();
                break;
            }
        }
    }

    /**
     * 删除提醒类型
     * @param model
     */
    private void delete(RemindType model){
        // The left button only dismisses the dialog; the right button sends the delete request for
        // this row's type id.
        new DoubleButtonDialog(mContext, MessageFormat.format("确定删除【{0}】提醒类型?",model.getTypeName()), new DoubleButtonDialog.OnButtonListener() {
            @Override
            public void onLeftListener(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightListener(Dialog dialog) {
                dialog.dismiss();
                // The type id is appended as a path segment after the delete URL.
                String url=MessageFormat.format("{0}/{1}",URLS.REMIND_TYPE_DELETE,model.getTypeId());
                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = MyApplication.getRequestParams();
                httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> objectResponseInfo) {
                        MessageResult messageResult = MessageResult.parse(objectResponseInfo.result);
                        // A non-success code shows the server's message and leaves the local row
                        // in place.
                        if (messageResult.getCode() != SysStatusCode.SUCCESS) {
                            UIHelper.toastMessage(mContext, messageResult.getMsg());
                            return;
                        }
                        // The local row is removed only after the server confirms the delete; the
                        // list is then reloaded from the database.
                        DbHelper.deleteRemindType(model.getTypeId());
                        UIHelper.toastMessage(mContext, "当前提醒类型删除成功");
                        loadData();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A network failure leaves both the server and the local data unchanged.
                        UIHelper.toastMessage(mContext, R.string.network_anomaly);
                    }
                });
            }
        }).onShow();
    }

    /**
     * 返回模型
     * @param model
     */
    private void returnRemindType(RemindType model){
        // Repeats the caller's check, so this method finishes the screen only in selection mode.
        if(businessCode!=1)return;

        Intent intent=new Intent();
        intent.putExtra(REMIND_TYPE_TAG,model);
        setResult(RESULT_OK,intent);
        finish();
    }
}
