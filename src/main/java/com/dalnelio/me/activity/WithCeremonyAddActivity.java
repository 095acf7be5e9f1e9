/*
 * Screen for recording a gift given to a friend. It reads an optional friend name, friend type and
 * date from the launching Intent, fills the form, and lets the user pick a friend type and a
 * project through child screens whose results come back in onActivityResult. When a contact is
 * picked, the friend type is copied from that contact. save checks every field and POSTs the
 * record. On success it clears the form, stores the contact and a one-record date mark in the
 * local database, and broadcasts a refresh action.
 */
package com.dalnelio.me.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import com.dalnelio.database.domain.DateData;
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
import com.dalnelio.me.slide.SlideDateTimeListener;
import com.dalnelio.me.view.ContactsAutoCompleteView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WithCeremonyAddActivity extends BaseActivity {

    private final String TAG = WithCeremonyAddActivity.class.getSimpleName();

    /**
     * Intent extra keys a caller can set to prefill the friend name, friend type id, friend type
     * name and date; initData reads all four.
     */
    public static final String WITH_FRIEND_NAME_TAG = "with_friend_name_tag";

    public static final String WITH_FRIEND_TYPE_TAG = "with_friend_type_tag";

    public static final String WITH_FRIEND_TYPE_NAME_TAG = "with_friend_type_name_tag";

    public static final String WITH_WITH_DATE_TAG = "with_with_date_tag"; //添加日期指定


    /**
     * Request codes that onActivityResult uses to tell a friend-type result from a project result.
     */
    private final int SELECT_FRIENDTYPE_REQUEST_CODE = 1;
    private final int SELECT_PROJECT_REQUEST_CODE = 2;

    private String friendName;

    /**
     * Starts as the current time; initData replaces it when a date string is passed in, and
     * fillView shows it as text.
     */
    private Date withDate;

    /**
     * selectDate resets these to today each time it runs, so the picker opens on today rather than
     * on the date already shown.
     */
    private int year, monthOfYear, dayOfMonth;//日期对话框的初始日期
    private DatePickerDialog dateDialog;

    /**
     * Set from the Intent, a picked contact or FriendTypeActivity's result; save refuses to submit
     * while it is null.
     */
    private FriendType friendType;

    private String typeId;

    private String typeName;

    private UserModel user = MyApplication.getCurrentUser();

    /**
     * Only set by ProjectActivity's result, so the user must pick a project before saving.
     */
    private Project project; //项目类型

    private ContactsAutoCompleteView ccv_friend;

    private EditText et_money;
    private EditText et_remark;

    private TextView tv_friendtype;
    private TextView tv_project_name;
    private TextView tv_with_date;

    @Override
    public void initView() {
        setContentView(R.layout.activity_with_ceremony_add);
        tv_friendtype = findViewById(R.id.tv_friendtype);
        et_money = findViewById(R.id.et_money);
        et_remark = findViewById(R.id.et_remark);
        tv_project_name = findViewById(R.id.tv_project_name);
        tv_with_date = findViewById(R.id.tv_with_date);
        ccv_friend = findViewById(R.id.ccv_friend);

        // Without a logged-in user the screen opens LoginActivity and closes itself.
        if (user == null) {
            UIHelper.startActivity(mContext, LoginActivity.class);
            finish();
        }
    }

    @Override
    public void initData() {
        // Default date is now; the date extra below may override it.
        withDate = new Date(System.currentTimeMillis());

        friendName = getIntent().getStringExtra(WITH_FRIEND_NAME_TAG);
        typeId = getIntent().getStringExtra(WITH_FRIEND_TYPE_TAG);
        typeName = getIntent().getStringExtra(WITH_FRIEND_TYPE_NAME_TAG);

        // A friend type is built if either the id or the name is present. For example, a name with
        // no id gives a FriendType whose id is null. This uses tv_friendtype, so it relies on
        // initView having run first.
        if (TextUtils.isEmpty(typeId) == false || TextUtils.isEmpty(typeName) == false) {
            friendType = new FriendType();
            friendType.setTypeId(typeId);
            friendType.setTypeName(typeName);
            tv_friendtype.setText(typeName);
        }
        // The dropdown is anchored to a divider view and capped at 270dp, converted to pixels for
        // the device.
        ccv_friend.setDropDownAnchor(R.id.view_split_friend);
        ccv_friend.setDropDownHeight(CommonHelper.dp2px(mContext, 270.0F));

        // A non-empty date string replaces the default date through DateHelper.stringToDate.
        String withDateStr = getIntent().getStringExtra(WITH_WITH_DATE_TAG);
        if (TextUtils.isEmpty(withDateStr) == false) {
            withDate = DateHelper.stringToDate(withDateStr);
        }
    }

    @Override
    public void fillView() {
        tv_head_title.setText("添加随礼");
        btn_head_right.setVisibility(View.VISIBLE);
        btn_head_right.setImageResource(R.mipmap.ic_ok);
        // The friend name comes only from the Intent extra; with no extra, the field stays as the
        // layout left it.
        if (null != friendName && false == TextUtils.isEmpty(friendName)) {
            ccv_friend.setFriendName(friendName);
        }
        tv_with_date.setText(DateHelper.getYYYYMMDD(withDate));
    }

    @Override
    public void bindListener() {
        // Choosing a contact from the autocomplete replaces any friend type picked earlier with
        // that contact's type.
        ccv_friend.setOnContactsClickListener(contacts -> {
            friendType = new FriendType();
            friendType.setTypeId(contacts.getFriendType());
            friendType.setTypeName(contacts.getTypeName());
            tv_friendtype.setText(contacts.getTypeName());
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The header check button and the save button both run the same save.
            case R.id.btn_head_right:
                save();
                break;
            case R.id.btn_save:
                save();
                break;
            case R.id.ll_friendtype: {
                Bundle bundle = new Bundle();
                // Both pickers get business_code_tag set to 1 in their Bundle.
                bundle.putInt("business_code_tag", 1);
                UIHelper.startActivityForResult(
                        mContext,
                        FriendTypeActivity.class,
                        SELECT_FRIENDTYPE_REQUEST_CODE,
                        bundle);
            }
            break;
            case R.id.ll_project: {
                Bundle bundle = new Bundle();
                bundle.putInt("business_code_tag", 1);
                UIHelper.startActivityForResult(
                        mContext,
                        ProjectActivity.class,
                        SELECT_PROJECT_REQUEST_CODE,
                        bundle);
            }
            break;
            case R.id.ll_with_date:
                selectDate();
                break;
            default:
                break;
        }
    }

    /**
     * 选择日期
     */
    private void selectDate() {
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        monthOfYear = c.get(Calendar.MONTH);
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        // Calendar months are zero-based, hence the +1: a picked month index of 2 shows as 3.
        // Parts are zero-padded like getYYYYMMDD output, so the local date mark saved under this
        // text matches the calendar's keys.
        dateDialog = new DatePickerDialog(this, (view, pickedYear, pickedMonth, pickedDay) ->
                tv_with_date.setText(String.format("%d-%02d-%02d", pickedYear, pickedMonth + 1, pickedDay)), year, monthOfYear, dayOfMonth);
        dateDialog.show();
    }

    private SlideDateTimeListener listener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {
            tv_with_date.setText(DateHelper.getYYYYMMDD(date));
            et_money.requestFocus();
        }

        // Optional cancel listener
        @Override
        public void onDateTimeCancel() {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; any other result code, such as a cancelled picker, leaves the
        // current friend type and project unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case SELECT_FRIENDTYPE_REQUEST_CODE:
                        // The picker returns the chosen object as a Serializable under
                        // friend_type_tag or project_tag.
                        friendType = (FriendType) data.getSerializableExtra("friend_type_tag");
                        tv_friendtype.setText(friendType.getTypeName());
                        break;
                    case SELECT_PROJECT_REQUEST_CODE:
                        project = (Project) data.getSerializableExtra("project_tag");
                        tv_project_name.setText(project.getProjectName());
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 保存随礼明细
     */
    private void save() {
        // The local friendName and withDate read here hide the fields of the same name; withDate
        // is the text shown in the date view, not the Date field.
        String friendName = ccv_friend.getFriendName();
        // Checks run in form order and stop at the first failure, each showing its own toast.
        if (TextUtils.isEmpty(friendName)) {
            UIHelper.toastMessage(mContext, "请输入亲友姓名");
            return;
        }
        if (friendType == null) {
            UIHelper.toastMessage(mContext, "请选择亲友类型");
            return;
        }
        if (project == null) {
            UIHelper.toastMessage(mContext, "请选择所属项目");
            return;
        }
        String money = et_money.getText().toString().trim();
        // Amounts that Common.isNumeric rejects, including an empty field, stop the save.
        if (Common.isNumeric(money) == false) {
            UIHelper.toastMessage(mContext, "请正确输入金额");
            return;
        }
        String withDate = tv_with_date.getText().toString().trim();
        if (TextUtils.isEmpty(withDate)) {
            UIHelper.toastMessage(mContext, "请选择随礼日期");
            return;
        }
        String remark = et_remark.getText().toString().trim();
        // The text values are sent as body parameters, with the project and friend-type ids next
        // to their names.
        HttpUtils httpUtils = new HttpUtils();
        // Body parameters are added on top of the RequestParams from MyApplication.getRequestParams().
        RequestParams rp = MyApplication.getRequestParams();
        rp.addBodyParameter("ProjectType", project.getProjectId());
        rp.addBodyParameter("ProjectName", project.getProjectName());
        rp.addBodyParameter("FriendName", friendName);
        rp.addBodyParameter("FriendType", friendType.getTypeId());
        rp.addBodyParameter("TypeName", friendType.getTypeName());
        rp.addBodyParameter("Money", money);
        rp.addBodyParameter("Remark", remark);
        rp.addBodyParameter("WithDate", withDate);
        httpUtils.send(HttpRequest.HttpMethod.POST, URLS.WITH_CEREMONY_ADD,
                rp, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        UIHelper.showLoading(mContext, "正在保存数据，请稍等...");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        UIHelper.hideLoading();
                        final MessageResult result = MessageResult.parse(responseInfo.result);
                        // Only SysStatusCode.SUCCESS counts as saved; any other code shows the
                        // server's message and keeps the form filled.
                        if (result.getCode() == SysStatusCode.SUCCESS) {
                            UIHelper.toastMessage(mContext, "随礼信息保存成功");
                            // Clearing the form does not affect the local save below, because the
                            // lambda captured the friendName and withDate strings read before
                            // clearing.
                            ccv_friend.setFriendName("");
                            et_money.setText("");
                            et_remark.setText("");
                            tv_with_date.setText("");
                            // The local save is posted to the current thread's Looper, so it runs
                            // after onSuccess returns.
                            new Handler().post(() -> {
                                // The response data is parsed as JSON into a map, and the
                                // server-computed FriendPinyin and Abbreviation are read from it.
                                Map<String, String> data = JSON.parseObject(result.getData(), HashMap.class);
                                String friendPinYin = data.get("FriendPinyin");
                                String abbreviation = data.get("Abbreviation");
                                //保存联系人到本地
                                String userId = MyApplication.getCurrentUser().getUserId();
                                Contacts contacts = new Contacts();
                                contacts.setUserId(userId);
                                contacts.setFriendName(friendName);
                                contacts.setAbbreviation(abbreviation);
                                contacts.setFriendPinyin(friendPinYin);
                                contacts.setFriendType(friendType.getTypeId());
                                contacts.setTypeName(friendType.getTypeName());
                                DbHelper.saveContacts(contacts);

                                //保存数据日期明细
                                DateData dateData = new DateData();
                                dateData.setUserId(userId);
                                dateData.setDate(withDate);
                                dateData.setTotalRecord(1);
                                DbHelper.saveDateData(dateData);

                                //广播刷新随礼训信息
                                Intent intent = new Intent();
                                intent.setAction("action_refresh_datedata_tag");
                                mContext.sendBroadcast(intent);
                            });
                        } else {
                            UIHelper.toastMessage(mContext, result.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On network failure the form is kept as typed, so the user can retry.
                        MyLog.e(TAG, msg);
                        UIHelper.hideLoading();
                        UIHelper.toastMessage(mContext, R.string.network_anomaly);
                    }
                });
    }

    @Override
    public void onGoBack(View v) {
        // Going back always reports RESULT_OK, even if nothing was saved, so the calling screen
        // can refresh.
        setResult(Activity.RESULT_OK);
        super.onGoBack(v);
    }

}
