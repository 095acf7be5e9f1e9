/*
 * Form for recording one received gift: friend name with contact autocomplete, friend type, book,
 * money, attendee count, date and remark, posted to the server. initData can prefill name, type
 * and book from intent extras; type and book can also be picked in FriendTypeActivity or
 * BookActivity and arrive in onActivityResult, and picking an autocompleted contact sets the type
 * from that contact. save validates the form, posts it and, on success, clears name, money and
 * remark for the next entry and stores the friend as a local Contacts row using pinyin fields
 * returned by the server. Going back always reports RESULT_OK to the caller.
 */
package com.dalnelio.me.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnelio.database.common.DbHelper;
import com.dalnelio.database.domain.AccountBook;
import com.dalnelio.database.domain.Contacts;
import com.dalnelio.database.domain.FriendType;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.Common;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.SysStatusCode;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.model.MessageResult;
import com.dalnelio.me.view.ContactsAutoCompleteView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class GiftsAddActivity extends BaseActivity {
    private final String TAG = "GiftsAddActivity";
    /**
     * Matched in onActivityResult to tell which picker replied.
     */
    private final int SELECT_FRIENDTYPE_REQUEST_CODE = 1, SELECT_BOOK_REQUEST_CODE = 2;
    private ContactsAutoCompleteView ccv_friend;
    private TextView tv_friendtype, tv_book, tv_gifts_time;
    private EditText et_money, et_join_number, et_remark;
    /**
     * Null until prefilled, picked or taken from a contact; save refuses to post while it is null.
     */
    private FriendType friendType;
    /**
     * Null until passed in or picked; save refuses to post while it is null.
     */
    private AccountBook book;
    private DatePickerDialog dateDialog;
    /**
     * Filled with today's date only to seed the date picker.
     */
    private int year, monthOfYear, dayOfMonth;
    // 填充数据
    private String friendName;
    private String typeId;
    private String typeName;
    // intent 传值
    public static final String GIFTS_FRIEND_NAME_TAG = "gifts_friend_name_tag";
    public static final String GIFTS_FRIEND_TYPE_TAG = "gifts_friend_type_tag";
    public static final String GIFTS_FRIEND_TYPE_NAME_TAG = "gifts_friend_type_name_tag";
    public static final String GIFTS_ADD_BOOK_TAG = "gifts_add_book";

    @Override
    public void initView() {
        setContentView(R.layout.activity_gifts_add);
        tv_friendtype = (TextView) findViewById(R.id.tv_friendtype);
        tv_book = (TextView) findViewById(R.id.tv_book);
        tv_gifts_time = (TextView) findViewById(R.id.tv_gifts_time);
        et_money = (EditText) findViewById(R.id.et_money);
        et_join_number = (EditText) findViewById(R.id.et_join_number);
        et_remark = (EditText) findViewById(R.id.et_remark);
        ccv_friend = (ContactsAutoCompleteView) findViewById(R.id.ccv_friend);
    }

    @Override
    public void initData() {
        // 获取由上个界面传过来的值
        friendName = getIntent().getStringExtra(GIFTS_FRIEND_NAME_TAG);
        typeId = getIntent().getStringExtra(GIFTS_FRIEND_TYPE_TAG);
        typeName = getIntent().getStringExtra(GIFTS_FRIEND_TYPE_NAME_TAG);
        // A type is built when either value is present, so one side may be null; a name-only extra
        // gives a null typeId, which save then posts as FriendType.
        if (!TextUtils.isEmpty(typeId) || !TextUtils.isEmpty(typeName)) {
            friendType = new FriendType();
            friendType.setTypeId(typeId);
            friendType.setTypeName(typeName);
            tv_friendtype.setText(typeName);
        }
        // Without this extra the book stays null until one is picked.
        book = (AccountBook) getIntent().getSerializableExtra(GIFTS_ADD_BOOK_TAG);
        if (book != null) {
            tv_book.setText(book.getBookName());
        }
    }

    @Override
    public void fillView() {
        tv_head_title.setText("添加收礼");
        if (friendName != null && !TextUtils.isEmpty(friendName)) {
            ccv_friend.setFriendName(friendName);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        ccv_friend.setDropDownAnchor(R.id.view_split_friend);
        btn_head_right.setVisibility(View.VISIBLE);
        btn_head_right.setImageResource(R.mipmap.ic_ok);
    }

    @Override
    public void bindListener() {
        // Choosing a contact overwrites any prefilled or picked type with that contact's type.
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
            case R.id.ll_gifts_time:
                // 选择时间
                selectGifstTime();
                break;
            case R.id.btn_head_right:
                // 保存
                save();
                break;
            case R.id.btn_save:
                //保存
                save();
                break;
            case R.id.ll_friendtype:
                // 选择类型
                Bundle bundle = new Bundle();
                // Both pickers get business_code_tag 1 and reply through onActivityResult with the
                // matching request code.
                bundle.putInt("business_code_tag", 1);
                UIHelper.startActivityForResult(mContext, FriendTypeActivity.class, SELECT_FRIENDTYPE_REQUEST_CODE, bundle);
                break;
            case R.id.ll_book:
                // 选择礼簿
                Bundle bookBundle = new Bundle();
                bookBundle.putInt("business_code_tag", 1);
                UIHelper.startActivityForResult(mContext, BookActivity.class, SELECT_BOOK_REQUEST_CODE, bookBundle);
                break;
        }
    }

    // 选择收礼时间
    private void selectGifstTime() {
        //获取当前日期为现在时间
        final Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        monthOfYear = cal.get(Calendar.MONTH);
        dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

        dateDialog = new DatePickerDialog(this, (datePicker, pickedYear, pickedMonth, pickedDay) -> {
            // The picker's month is zero-based, hence +1; parts are not zero-padded, so month 2
            // and day 5 give "-3-5".
            tv_gifts_time.setText(pickedYear + "-" + (pickedMonth + 1) + "-" + pickedDay);
        }, year, monthOfYear, dayOfMonth);

        dateDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current type or book unchanged.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case SELECT_FRIENDTYPE_REQUEST_CODE:
                // 选择类型回调
                this.friendType = (FriendType) data.getSerializableExtra("friend_type_tag");
                tv_friendtype.setText(friendType.getTypeName());
                break;
            case SELECT_BOOK_REQUEST_CODE:
                // 选择礼簿回调
                this.book = (AccountBook) data.getSerializableExtra("book_tag");
                tv_book.setText(book.getBookName());
                // Moves focus to money, the next field to fill after choosing a book.
                et_money.requestFocus();
                break;
        }
    }

    // 保存
    private void save() {
        // Read from the view into a local that the success callback captures, because the view is
        // cleared before the contact row is built.
        String friendName = ccv_friend.getFriendName();
        if (TextUtils.isEmpty(friendName)) {
            UIHelper.toastMessage(mContext, "请输入亲友姓名");
            return;
        }
        // Checks run in order name, type, book, money; the first failure shows a toast and nothing
        // is sent.
        if (friendType == null) {
            UIHelper.toastMessage(mContext, "请选择亲友类型");
            return;
        }
        if (book == null) {
            UIHelper.toastMessage(mContext, "请选择礼簿");
            return;
        }
        String strMoney = et_money.getText().toString().trim();
        // Money is sent as typed once it passes Common.isNumeric.
        if (!Common.isNumeric(strMoney)) {
            UIHelper.toastMessage(mContext, "请正确输入金额");
            return;
        }
        String strJoinNumber = et_join_number.getText().toString().trim();
        // A blank attendee count defaults to "1"; other text is sent unchecked.
        if (TextUtils.isEmpty(strJoinNumber)) {
            strJoinNumber = "1";
        }
        // Sent as displayed, so if no date was picked the view's current text is posted.
        String strDate = tv_gifts_time.getText().toString().trim();
        String strRemark = et_remark.getText().toString().trim();

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();
        params.addBodyParameter("BookId", book.getBookId());
        params.addBodyParameter("FriendName", friendName);
        params.addBodyParameter("FriendType", friendType.getTypeId());
        params.addBodyParameter("Money", strMoney);
        params.addBodyParameter("JoinNumber", strJoinNumber);
        params.addBodyParameter("GiftsTime", strDate);
        params.addBodyParameter("Remark", strRemark);
        httpUtils.send(HttpRequest.HttpMethod.POST, URLS.GIFTS_ADD, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                UIHelper.showLoading(mContext, "正在保存数据，请稍等...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UIHelper.hideLoading();
                MessageResult result = MessageResult.parse(responseInfo.result);
                if (result.getCode() != SysStatusCode.SUCCESS) {
                    UIHelper.toastMessage(mContext, result.getMsg());
                    return;
                }
                UIHelper.toastMessage(mContext, "收礼信息保存成功");
                // Only name, money and remark are cleared; type, book, date and attendee count
                // carry over to the next entry.
                ccv_friend.setFriendName("");
                et_money.setText("");
                et_remark.setText("");
                ccv_friend.requestFocus();
                // The response data is parsed as a JSON map supplying the server-computed
                // FriendPinyin and Abbreviation for the local contact.
                HashMap<String, String> data = JSON.parseObject(result.getData(), HashMap.class);
                String friendPinyin = data.get("FriendPinyin");
                String abbreviation = data.get("Abbreviation");
                Contacts contacts = new Contacts();
                // Uses the name captured before clearing and the type still selected, so the saved
                // contact matches what was posted.
                contacts.setUserId(MyApplication.getCurrentUser().getUserId());
                contacts.setFriendName(friendName);
                contacts.setAbbreviation(abbreviation);
                contacts.setFriendPinyin(friendPinyin);
                contacts.setFriendType(friendType.getTypeId());
                contacts.setTypeName(friendType.getTypeName());
                DbHelper.saveContacts(contacts);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                MyLog.e(TAG, s);
                UIHelper.hideLoading();
                UIHelper.toastMessage(mContext, R.string.network_anomaly);
            }
        });
    }

    @Override
    public void onGoBack(View view) {
        // Always reports RESULT_OK, even if nothing was saved, so a caller that checks for it will
        // reload.
        setResult(RESULT_OK);
        super.onGoBack(view);
    }
}
