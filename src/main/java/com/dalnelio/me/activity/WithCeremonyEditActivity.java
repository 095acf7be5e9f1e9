/*
 * Edits one existing gift record. The record arrives as an intent extra and fills the form, where
 * the friend, relationship, occasion, amount, note and date can be changed before the record is
 * saved or deleted on the server. Relationship and occasion come from picker activities, whose
 * results update both the model and the labels; choosing a suggested contact also sets the
 * relationship. Saving posts the form and, on success, stores the contact locally and moves local
 * date data when the date changed. Deleting removes the local date data for the record's day; both
 * paths finish with RESULT_OK after a short delay.
 */
package com.dalnelio.me.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnelio.database.common.DbHelper;
import com.dalnelio.database.domain.Contacts;
import com.dalnelio.database.domain.FriendType;
import com.dalnelio.database.domain.Project;
import com.dalnelio.framework.utils.CommonHelper;
import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.Common;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.SysStatusCode;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.model.MessageResult;
import com.dalnelio.me.model.UserModel;
import com.dalnelio.me.model.WithDataModel;
import com.dalnelio.me.slide.SlideDateTimeListener;
import com.dalnelio.me.view.ContactsAutoCompleteView;
import com.dalnelio.me.view.DoubleButtonDialog;
import com.dalnelio.me.view.NoteStatsView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 功能：修改随礼界面
 *
 */
public class WithCeremonyEditActivity extends BaseActivity
{
    private final String TAG = WithCeremonyEditActivity.class.getSimpleName();

    private TextView tv_friendtype, tv_project_name,tv_with_date;
    private EditText et_money, et_remark;
    private ContactsAutoCompleteView ccv_friend;

    /**
     * Record being edited. The picker and contact callbacks change its type and project fields in
     * place, and save() reads them back, so those edits reach the server only when saved.
     */
    private WithDataModel model;

    private NoteStatsView nsv_bottom;

    //声明日期对话框变量
    private DatePickerDialog dateDialog;
    /**
     * Set to today's date each time selectDate() runs; the dialog's callback never writes back
     * into these fields.
     */
    private int year;
    private int monthOfYear;
    private int dayOfMonth;

    /**
     * Request codes that tell the two picker results apart in onActivityResult.
     */
    private final int SELECT_FRIENDTYPE_REQUEST_CODE = 1;
    private final int SELECT_PROJECT_REQUEST_CODE = 2;

    /**
     * Shows the amount with no decimals, e.g. 200.0 becomes "200" and 200.6 becomes "201".
     */
    private DecimalFormat df = new DecimalFormat("#");

    /**
     * Captured when the activity is created; its user id owns the local date data changed in
     * save() and delete().
     */
    private UserModel user = MyApplication.getCurrentUser();

    @Override public void initView()
    {
        //绑定布局
        setContentView(R.layout.activity_with_ceremony_edit);

        //页面控件初始化绑定
        tv_friendtype = (TextView) findViewById(R.id.tv_friendtype);

        et_money = (EditText) findViewById(R.id.et_money);
        et_remark = (EditText) findViewById(R.id.et_remark);

        tv_project_name = (TextView) findViewById(R.id.tv_project_name);

        tv_with_date = (TextView) findViewById(R.id.tv_with_date);

        nsv_bottom = (NoteStatsView) findViewById(R.id.nsv_bottom);

        ccv_friend = (ContactsAutoCompleteView) findViewById(R.id.ccv_friend);

    }

    @Override public void initData()
    {
        // Record to edit, put under "with" by the list screen's edit(); when the extra is missing
        // this is null and fillView leaves the form blank.
        model = (WithDataModel) getIntent().getSerializableExtra("with");

        ccv_friend.setDropDownAnchor(R.id.view_split_friend);
        // The suggestion list hangs below the split view and is capped at 270dp, converted to
        // pixels for the current screen density.
        ccv_friend.setDropDownHeight(CommonHelper.dp2px(mContext,270));

    }

    @Override public void fillView()
    {
        tv_head_title.setText("修改随礼");

        // Without a record the title is still set, but the delete button stays hidden and every
        // field stays empty.
        if(model ==null) {
            return;
        }
        tv_head_right.setVisibility(View.VISIBLE);
        tv_head_right.setText("删除");

        ccv_friend.setFriendName(model.getFriendName());
        tv_friendtype.setText(model.getTypeName());
        tv_project_name.setText(model.getProjectName());

        et_money.setText(df.format(model.getMoney()));
        et_remark.setText(model.getRemark());

        tv_with_date.setText(DateHelper.getYYYYMMDD(model.getWithDate()));

        nsv_bottom.setFriendData(model.getFriendName(),model.getFriendType(),model.getTypeName(),false);

    }

    @Override public void bindListener()
    {
        // Choosing a suggested contact copies its relationship into the model and the label, so
        // the relationship follows the chosen friend unless it is picked again afterwards.
        ccv_friend.setOnContactsClickListener(contacts -> {
            model.setFriendType(contacts.getFriendType());
            model.setTypeName(contacts.getTypeName());
            tv_friendtype.setText(contacts.getTypeName());
        });
    }

    @Override public void onClick(View v)
    {
        super.onClick(v);

        switch(v.getId()){

            case R.id.btn_save:
            {
                save();
            }
            break;

            case R.id.tv_head_right:
            {
                // Deletes by the record's server id, but only after the confirmation dialog in
                // delete().
                delete(model.getId());
            }
            break;

            case R.id.ll_friendtype:
            {
                Bundle bundle = new Bundle();
                // Both pickers get business_code_tag 1 and return their choice through
                // onActivityResult under the request code passed here.
                bundle.putInt("business_code_tag",1);
                UIHelper.startActivityForResult(mContext, FriendTypeActivity.class,SELECT_FRIENDTYPE_REQUEST_CODE,bundle);

            }
            break;

            case R.id.ll_project:
            {
                Bundle bundle = new Bundle();
                bundle.putInt("business_code_tag",1);
                UIHelper.startActivityForResult(mContext, ProjectActivity.class,SELECT_PROJECT_REQUEST_CODE,bundle);
            }
            break;

            case R.id.ll_with_date:
            {
                selectDate();
            }
            break;

        }
    }

    private void selectDate(){

        Calendar calendar = Calendar.getInstance();
        //获取当前年月日
        year = calendar.get(Calendar.YEAR);
        monthOfYear = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        // The picker always opens on today's date, not the date shown. The lambda parameters
        // shadow the fields, so the fields keep today's values. Months arrive 0-based, hence +1,
        // and both are zero-padded like getYYYYMMDD: month index 2, day 5 becomes "03-05".
        dateDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) ->
                //更新日期
                tv_with_date.setText(new StringBuilder()
                .append(year).append("-")
                .append(String.format("%02d", monthOfYear + 1)).append("-")
                .append(String.format("%02d", dayOfMonth))), year, monthOfYear,dayOfMonth);
        dateDialog.show();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker returns without data, so anything other than RESULT_OK is dropped
        // before data is read.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {

            case SELECT_FRIENDTYPE_REQUEST_CODE:
            {
                // The picker returns the chosen type under "friend_type_tag"; its id and name go
                // into the model for save().
                FriendType friendType = (FriendType) data.getSerializableExtra("friend_type_tag");

                model.setFriendType(friendType.getTypeId());
                model.setTypeName(friendType.getTypeName());
                tv_friendtype.setText(friendType.getTypeName());
            }
            break;

            case SELECT_PROJECT_REQUEST_CODE:
            {
                // The project picker returns its choice under "project_tag"; its id becomes the
                // model's project type.
                Project project = (Project)data.getSerializableExtra("project_tag");

                model.setProjectType(project.getProjectId());
                model.setProjectName(project.getProjectName());
                tv_project_name.setText(project.getProjectName());
            }
            break;
        }
    }

    /**
     * 保存信息
     */
    private void save()
    {

        // Checks run in the order name, amount, date; the first one that fails shows a toast and
        // stops without sending a request.
        final String friendName = ccv_friend.getFriendName();
        if(TextUtils.isEmpty(friendName)){
            UIHelper.toastMessage(mContext,"请输入亲友姓名");
            return;
        }

        String money = et_money.getText().toString().trim();
        // Common.isNumeric decides what counts as an amount; the trimmed text is then sent exactly
        // as typed.
        if(!Common.isNumeric(money)){
            UIHelper.toastMessage(mContext,"请正确输入金额");
            return;
        }

        //随礼日期
        final String withDate  = tv_with_date.getText().toString().trim();
        if(TextUtils.isEmpty(withDate)){
            UIHelper.toastMessage(mContext,"请选择随礼日期");
            return;
        }

        String remark  = et_remark.getText().toString().trim();

        HttpUtils utils = new HttpUtils();

        RequestParams params = MyApplication.getRequestParams();
        // Type and project ids come from the model, which the pickers and contact choice may have
        // changed, while name, amount, note and date come from the form.
        params.addBodyParameter("Id",model.getId());
        params.addBodyParameter("ProjectType",model.getProjectType());
        params.addBodyParameter("ProjectName",model.getProjectName());
        params.addBodyParameter("FriendName",friendName);
        params.addBodyParameter("FriendType",model.getFriendType());
        params.addBodyParameter("TypeName",model.getTypeName());
        params.addBodyParameter("Money",money);
        params.addBodyParameter("Remark",remark);
        params.addBodyParameter("WithDate",withDate);

        utils.send(HttpRequest.HttpMethod.POST, URLS.WITH_CEREMONY_EDIT, params, new RequestCallBack<String>()
        {
            @Override public void onStart()
            {
                super.onStart();

                // The loading indicator is hidden again in both onSuccess and onFailure.
                UIHelper.showLoading(mContext,"正在保存数据，请稍等...");
            }

            @Override public void onSuccess(ResponseInfo<String> responseInfo)
            {
                UIHelper.hideLoading();

                // A reply whose code is not SysStatusCode.SUCCESS shows the server's message and
                // keeps the screen open for another try.
                final MessageResult result = MessageResult.parse(responseInfo.result);
                if (result.getCode() != SysStatusCode.SUCCESS) {
                    UIHelper.toastMessage(mContext, result.getMsg());
                    return;
                }

                UIHelper.toastMessage(mContext,"随礼信息保存成功");

                //异步存储联系人
                new Handler().post(() -> {
                    HashMap<String, String> dataMap = JSON.parseObject(result.getData(), HashMap.class);
                    String friendPinyin = dataMap.get("FriendPinyin");
                    String abbreviation = dataMap.get("Abbreviation");

                    Contacts contacts = new Contacts();
                    contacts.setUserId(MyApplication.getCurrentUser().getUserId());
                    contacts.setFriendName(friendName);
                    contacts.setAbbreviation(abbreviation);
                    contacts.setFriendPinyin(friendPinyin);
                    contacts.setFriendType(model.getFriendType());
                    contacts.setTypeName(model.getTypeName());
                    DbHelper.saveContacts(contacts);

                    // Old and new dates are compared as strings. Only when they differ is the
                    // local date data moved from the old day to the new one, with other screens
                    // told to refresh through the broadcast action.
                    String tempDate = DateHelper.getYYYYMMDD(model.getWithDate());
                    if(!withDate.equals(tempDate)) {
                        DbHelper.updateDateData(user.getUserId(),tempDate,withDate);

                        Intent intent = new Intent();
                        intent.setAction("action_refresh_datedata_tag");
                        mContext.sendBroadcast(intent);
                    }
                });

                // onFinish waits 300 ms, so the success toast appears before the screen closes.
                onFinish();
            }

            @Override public void onFailure(HttpException error, String msg)
            {
                MyLog.e(TAG,msg);
                UIHelper.hideLoading();
                UIHelper.toastMessage(mContext, R.string.network_anomaly);
            }
        });
    }

    private void delete(final String withId){
        new DoubleButtonDialog(mContext, "确定删除当前随礼信息?", new DoubleButtonDialog.OnButtonListener()
        {
            @Override public void onLeftListener(Dialog dialog)
            {
                dialog.dismiss();
            }

            @Override public void onRightListener(Dialog dialog)
            {
                dialog.dismiss();

                // The record id is appended as a path segment, e.g. id "42" gives
                // WITH_CEREMONY_DELETE followed by "/42".
                String url = MessageFormat.format("{0}/{1}", URLS.WITH_CEREMONY_DELETE, withId);

                HttpUtils utils = new HttpUtils();
                RequestParams params = MyApplication.getRequestParams();
                utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>()
                {
                    @Override public void onSuccess(ResponseInfo<String> responseInfo)
                    {
                        final MessageResult result = MessageResult.parse(responseInfo.result);
                        if (result.getCode() != SysStatusCode.SUCCESS) {
                            UIHelper.toastMessage(mContext, result.getMsg());
                            return;
                        }
                        UIHelper.toastMessage(mContext,"当前随礼信息删除成功");

                        //删除当前日期下相关联的数据
                        String dataDate = DateHelper.getYYYYMMDD(model.getWithDate());
                        // The key is the record's day as getYYYYMMDD formats it, so all of this
                        // user's local data for that day is removed.
                        DbHelper.deleteDateData(user.getUserId(),dataDate);

                        //发送广播，相关页面会更新数据
                        Intent intent = new Intent();
                        intent.setAction("action_refresh_datedata_tag");
                        mContext.sendBroadcast(intent);

                        onFinish();
                    }

                    @Override public void onFailure(HttpException error, String msg)
                    {
                        // A network failure only shows a toast; the dialog is already dismissed
                        // and the screen stays open.
                        UIHelper.toastMessage(mContext, R.string.network_anomaly);
                    }
                });
            }
        }).onShow();
    }

    /**
     * Delays setResult(RESULT_OK) and finish() by 300 ms; the list screen treats RESULT_OK as the
     * cue to reload.
     */
    private void onFinish(){
        new Handler().postDelayed(() -> {
            setResult(RESULT_OK);
            finish();
        }, 300);
    }

    /**
     * Date callback that writes the chosen date in getYYYYMMDD form and moves focus to the amount
     * field; cancelling changes nothing.
     */
    private SlideDateTimeListener listener = new SlideDateTimeListener()
    {
        @Override public void onDateTimeSet(Date date)
        {
            //更新随礼日期显示
            tv_with_date.setText(DateHelper.getYYYYMMDD(date));

            //获取输入焦点
            et_money.requestFocus();
        }

        @Override public void onDateTimeCancel()
        {

        }
    };

}
