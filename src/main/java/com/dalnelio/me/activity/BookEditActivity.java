/*
 * Edits an existing account book passed in through the intent under BOOK_EDIT_CODE. The user can
 * change its name, date, project and remark, or delete it. initData copies the book into the form,
 * and the date picker and the project picker (through onActivityResult) update the form and the
 * held book. Save and delete first call the server, and only on a success code do they copy the
 * change into the local database through DbHelper, return RESULT_OK and finish. Every step shares
 * the one book field, so each reads what the earlier steps left there.
 */
package com.dalnelio.me.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import com.dalnelio.me.view.DoubleButtonDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BookEditActivity extends BaseActivity {

    private final String TAG = BookEditActivity.class.getSimpleName();
    public static String BOOK_EDIT_CODE = "book_edit_code";
    private DatePickerDialog dateDialog;
    private TextView tv_book_date, tv_project_name;
    private EditText et_remark, et_book_name;
    /**
     * The book being edited; save, delete and onActivityResult all read or change this same
     * instance.
     */
    private AccountBook book;
    /**
     * These are used only to preset the date picker, and they are reset to today each time it
     * opens.
     */
    private int year, monthOfYear, dayOfMonth;
    private final int SELECT_PROJECT_REQUEST_CODE = 1;
    /**
     * Read once when the activity is created; its user id is stamped onto the locally saved copy
     * after a successful edit.
     */
    private UserModel user = MyApplication.getCurrentUser();

    @Override
    public void initView() {
        setContentView(R.layout.activity_book_edit);
        tv_project_name = (TextView) findViewById(R.id.tv_project_name);
        tv_book_date = (TextView) findViewById(R.id.tv_book_date);
        et_remark = (EditText) findViewById(R.id.et_remark);
        et_book_name = (EditText) findViewById(R.id.et_book_name);
    }

    @Override
    public void initData() {
        // The form is filled only when the caller supplied a book; with no extra, the fields stay
        // empty and book stays null.
        book = (AccountBook) getIntent().getSerializableExtra(BOOK_EDIT_CODE);
        if (null == book)
            return;
        // The date is shown through DateHelper.getYYYYMMDD, and save later parses that text back
        // and sends it.
        String bookDate = DateHelper.getYYYYMMDD(book.getBookDate());
        et_book_name.setText(book.getBookName());
        tv_book_date.setText(bookDate);
        tv_project_name.setText(book.getProjectName());
        et_remark.setText(book.getRemark());
    }

    @Override
    public void fillView() {
        tv_head_title.setText("编辑礼簿");
        tv_head_right.setVisibility(View.VISIBLE);
        tv_head_right.setText("删除");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_book_date:
                selectDate();
                break;
            case R.id.tv_head_right:
                delete();
                break;
            case R.id.btn_save:
                save();
                break;
            case R.id.ll_project:
                // Opens ProjectActivity for a result with business_code_tag 1; the chosen project
                // comes back in onActivityResult under SELECT_PROJECT_REQUEST_CODE.
                Bundle bundle = new Bundle();
                bundle.putInt("business_code_tag", 1);
                UIHelper.startActivityForResult(mContext, ProjectActivity.class, SELECT_PROJECT_REQUEST_CODE, bundle);
                break;
        }
    }

    /**
     * 选择日期
     */
    private void selectDate() {
        // The picker always starts at today's date, not at the date currently shown in the form.
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        monthOfYear = c.get(Calendar.MONTH);
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH);

        // 日期选择
        dateDialog = new DatePickerDialog(this, (view, y, mo, d) -> {
            // The picker's month is zero-based, so month index 2 is written as 3. Parts are not
            // zero-padded, giving text such as year-3-5, which the yyyy-MM-dd pattern in save
            // still reads.
            tv_book_date.setText(y + "-" + (mo + 1) + "-" + d);
        }, year, monthOfYear, dayOfMonth);
        dateDialog.show();
    }

    /**
     * 日期选择回调
     */
    private SlideDateTimeListener listener = new SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date) {
            // Writes the chosen date in the same DateHelper format used when the form is first
            // filled.
            tv_book_date.setText(DateHelper.getYYYYMMDD(date));
        }

        @Override
        public void onDateTimeCancel() {

        }
    };

    /**
     * 保存数据
     */
    private void save() {
        String bookName = et_book_name.getText().toString().trim();
        // Name and date are required; an empty value shows a toast and stops before any field of
        // book is changed.
        if (TextUtils.isEmpty(bookName)) {
            UIHelper.toastMessage(mContext, "请输入礼簿名称");
            return;
        }

        String bookDate = tv_book_date.getText().toString().trim();
        if (TextUtils.isEmpty(bookDate)) {
            UIHelper.toastMessage(mContext, "请选择礼簿日期");
            return;
        }
        String remark = et_remark.getText().toString().trim();
        // If the date text cannot be parsed, the stack trace is printed and date stays null, and
        // that null is then stored on book.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = sdf.parse(bookDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // The held book is updated before the request, so these edits stay on it even if the
        // server rejects them.
        book.setBookName(bookName);
        book.setBookDate(date);
        book.setRemark(remark);

        //请求账本信息接口
        HttpUtils httpUtils = new HttpUtils();
        // The body carries the project type and name from book, which the project picker may have
        // changed, and sends the date as the shown text rather than the parsed Date.
        RequestParams params = MyApplication.getRequestParams();
        params.addBodyParameter("BookId", book.getBookId());
        params.addBodyParameter("ProjectType", book.getProjectType());
        params.addBodyParameter("ProjectName", book.getProjectName());
        params.addBodyParameter("BookName", bookName);
        params.addBodyParameter("BookDate", bookDate);
        params.addBodyParameter("Remark", remark);
        httpUtils.send(HttpRequest.HttpMethod.POST, URLS.BOOK_EDIT, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading indicator shown here is hidden in both onSuccess and onFailure.
                UIHelper.showLoading(mContext, "正在保存数据，请稍等...");
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UIHelper.hideLoading();
                MessageResult result = MessageResult.parse(responseInfo.result);

                // Only a success code updates the local store; any other code shows the server's
                // message and keeps the form open for another try.
                if (result.getCode() == SysStatusCode.SUCCESS) {
                    // A fresh AccountBook is built from the edited fields plus the current user
                    // id, with creation and modify times set to now and record status 2. The
                    // database stores this object and the caller receives it. Because the local
                    // name shadows the field, the edited values are read through
                    // BookEditActivity.this.book.
                    AccountBook book = new AccountBook();
                    book.setBookId(BookEditActivity.this.book.getBookId());
                    book.setBookName(BookEditActivity.this.book.getBookName());
                    book.setBookDate(BookEditActivity.this.book.getBookDate());
                    book.setUserId(user.getUserId());
                    book.setRemark(BookEditActivity.this.book.getRemark());
                    book.setProjectType(BookEditActivity.this.book.getProjectType());
                    book.setProjectName(BookEditActivity.this.book.getProjectName());
                    book.setCreateTime(DateHelper.getDefaultDate(System.currentTimeMillis()));
                    book.setRecordStatus(2);
                    book.setModifyTime(DateHelper.getDefaultDate(System.currentTimeMillis()));
                    DbHelper.saveBook(book);
                    UIHelper.toastMessage(mContext, "礼簿信息保存成功");
                    Intent intent = new Intent();
                    // The caller gets the saved copy under book_tag together with RESULT_OK.
                    intent.putExtra("book_tag", book);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    UIHelper.toastMessage(mContext, result.getMsg());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Network failures are logged with the error text and leave the form as it is.
                MyLog.e(TAG, s);
                UIHelper.hideLoading();
                UIHelper.toastMessage(mContext, R.string.network_anomaly);
            }
        });
    }


    /**
     * 删除账本
     */
    private void delete() {
        // The confirmation names the book; the left button only closes the dialog and the right
        // one sends the delete.
        DoubleButtonDialog dialogDouble = new DoubleButtonDialog(mContext, MessageFormat.format("确定删除【{0}】礼簿?", book.getBookName()), new DoubleButtonDialog.OnButtonListener() {
            @Override
            public void onLeftListener(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightListener(Dialog dialog) {
                dialog.dismiss();
                // The book id is appended to BOOK_DELETE after a slash, and the body carries only
                // the common request parameters.
                String url = MessageFormat.format("{0}/{1}", URLS.BOOK_DELETE, book.getBookId());

                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = MyApplication.getRequestParams();
                httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MessageResult result = MessageResult.parse(responseInfo.result);
                        // The local row is removed only after the server confirms the delete.
                        // RESULT_OK carries no extras here, unlike save, which adds book_tag.
                        if (result.getCode() == SysStatusCode.SUCCESS) {
                            DbHelper.deleteBook(book.getBookId());
                            UIHelper.toastMessage(mContext, "当前礼簿删除成功");
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            UIHelper.toastMessage(mContext, result.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // No loading indicator is shown for delete, so a failure only shows the
                        // network toast.
                        UIHelper.toastMessage(mContext, R.string.network_anomaly);
                    }
                });
            }
        });
        dialogDouble.onShow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so book keeps its previous project.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case SELECT_PROJECT_REQUEST_CODE:
                // The selected Project arrives under project_tag. Its id becomes the book's
                // project type, and its name is shown and stored; the next save sends both.
                Project project = (Project) data.getSerializableExtra("project_tag");
                tv_project_name.setText(project.getProjectName());
                book.setProjectName(project.getProjectName());
                book.setProjectType(project.getProjectId());
                break;
        }
    }

}
