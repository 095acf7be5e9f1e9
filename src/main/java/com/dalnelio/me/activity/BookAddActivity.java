/*
 * Collects a new account book's name, date, project and remark, saves it on the server and, once
 * the server accepts it, stores it locally and returns it to the caller. The date comes from a
 * DatePickerDialog and is written into tv_book_date as text. The project comes back from
 * ProjectActivity through onActivityResult. save reads the form and sends nothing until name, date
 * and project are all present. On success the book is returned under BookActivity.BOOK_TAG with
 * RESULT_OK.
 */
package com.dalnelio.me.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnelio.database.common.DbHelper;
import com.dalnelio.database.domain.AccountBook;
import com.dalnelio.database.domain.Project;
import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.SysStatusCode;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.model.MessageResult;
import com.dalnelio.me.model.UserModel;
import com.dalnelio.me.slide.SlideDateTimeListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BookAddActivity extends BaseActivity {
    private final String TAG = "BookAddActivity";

    private EditText et_book_name, et_remark;
    private TextView tv_book_date;
    private TextView tv_project_name;

    /**
     * Set to today's date each time the picker opens; the month is 0-based, as Calendar gives it.
     */
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private DatePickerDialog dateDialog;

    private UserModel user = MyApplication.getCurrentUser();

    /**
     * Null until ProjectActivity returns a choice; save stops while it is still null.
     */
    private Project project;

    private final int SELECT_PROJECT_REQUEST_CODE = 1;

    @Override
    public void initView() {
        setContentView(R.layout.activity_book_add);

        tv_project_name = (TextView) findViewById(R.id.tv_project_name);
        tv_book_date = (TextView) findViewById(R.id.tv_book_date);
        et_remark = (EditText) findViewById(R.id.et_remark);
        et_book_name = (EditText) findViewById(R.id.et_book_name);
    }

    @Override
    public void initData() {

    }

    @Override
    public void fillView() {
        tv_head_title.setText("添加礼簿");
        btn_head_right.setVisibility(View.VISIBLE);
        btn_head_right.setImageResource(R.mipmap.ic_ok);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_book_date://选择日期
                selectDate();
                break;
            // The save button and the header button run the same save.
            case R.id.btn_save:
                save();
                break;
            case R.id.btn_head_right:
                save();
                break;
            case R.id.ll_project:
                Bundle extras = new Bundle();
                // Sets business_code_tag to 1, the same key BookActivity reads to switch into
                // pick-and-return mode; the picked project is read in onActivityResult.
                extras.putInt("business_code_tag", 1);//区分页面跳转
                UIHelper.startActivityForResult(mContext, ProjectActivity.class, SELECT_PROJECT_REQUEST_CODE, extras);
                break;
        }
    }

    private void selectDate() {
        Calendar ca = Calendar.getInstance();
        year = ca.get(Calendar.YEAR); //获取年份
        monthOfYear = ca.get(Calendar.MONTH); //获取月份，0表示1月份
        dayOfMonth = ca.get(Calendar.DAY_OF_MONTH);//获取当前天数

        // The dialog always opens on today's date, not on a date picked earlier. Its month is
        // 0-based, hence the +1, and the parts are not zero-padded, so 5 March 2024 is written as
        // 2024-3-5.
        dateDialog = new DatePickerDialog(BookAddActivity.this, (view, selectedYear, selectedMonth, selectedDay) -> {
            tv_book_date.setText(selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay);
        }, year, monthOfYear, dayOfMonth);
        dateDialog.show();
    }

    /**
     * Checks run in the order name, date, project, and the first missing value shows a toast and
     * stops before any request is sent.
     */
    private void save() {
        String name = et_book_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            UIHelper.toastMessage(mContext, "请输入礼簿名称");
            return;
        }
        final String date = tv_book_date.getText().toString().trim();
        if (TextUtils.isEmpty(date)) {
            UIHelper.toastMessage(mContext, "请选择礼簿日期");
            return;
        }
        if (project == null) {
            UIHelper.toastMessage(mContext, "请选择事由");
            return;
        }
        final String remark = et_remark.getText().toString().trim();

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();

        // The project's id is sent as ProjectType, the same field the local book stores it in
        // below.
        params.addBodyParameter("ProjectType", project.getProjectId());
        params.addBodyParameter("ProjectName", project.getProjectName());
        params.addBodyParameter("BookName", name);
        params.addBodyParameter("BookDate", date);
        params.addBodyParameter("Remark", remark);

        httpUtils.send(HttpRequest.HttpMethod.POST, URLS.BOOK_ADD, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                UIHelper.showLoading(mContext, "正在保存数据，请稍等...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UIHelper.hideLoading();
                MessageResult result = MessageResult.parse(responseInfo.result);
                // On a non-success code the server's message is shown and the screen stays open
                // with the entered values.
                if (result.getCode() != SysStatusCode.SUCCESS) {
                    UIHelper.toastMessage(mContext, result.getMsg());
                    return;
                }

                AccountBook item = new AccountBook();
                // The book id is the one the server returns in the reply's data, so the local row
                // and the server record share it.
                item.setBookId(result.getData());
                item.setBookName(name);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date bookDate = null;
                try {
                    // The pattern's MM and dd also accept the unpadded text that selectDate
                    // writes, so 2024-3-5 parses to 5 March 2024; if parsing fails, the book is
                    // stored with a null date.
                    bookDate = dateFormat.parse(date);//把string转化成date类型
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                item.setBookDate(bookDate);
                item.setUserId(user.getUserId());

                item.setRemark(remark);
                item.setProjectType(project.getProjectId());
                item.setProjectName(project.getProjectName());
                item.setCreateTime(DateHelper.getDefaultDate(System.currentTimeMillis()));
                // Status 2 is the value BookActivity also gives to rows synced from the server.
                item.setRecordStatus(2);
                item.setModifyTime(DateHelper.getDefaultDate(System.currentTimeMillis()));
                DbHelper.saveBook(item);

                UIHelper.toastMessage(mContext, "礼簿信息保存成功");

                // BookActivity reads BOOK_TAG from this result and, when picking, passes the book
                // on to its own caller.
                Intent intent = new Intent();
                intent.putExtra(BookActivity.BOOK_TAG, item);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                // On a network failure the loading dialog closes and the form keeps its values, so
                // the user can save again.
                MyLog.e(TAG, msg);
                UIHelper.hideLoading();
                UIHelper.toastMessage(mContext, R.string.network_anomaly);
            }
        });
    }

    private SlideDateTimeListener listener = new SlideDateTimeListener() {
        public void onDateTimeSet(Date date) {
            tv_book_date.setText(DateHelper.getYYYYMMDD(date));
        }

        public void onDateTimeCancel() {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled project pick keeps any project chosen before.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case SELECT_PROJECT_REQUEST_CODE:
                // The picked project arrives as a Serializable extra under project_tag and is kept
                // for save as well as shown.
                project = (Project) data.getSerializableExtra("project_tag");
                tv_project_name.setText(project.getProjectName());
                break;
        }
    }
}
