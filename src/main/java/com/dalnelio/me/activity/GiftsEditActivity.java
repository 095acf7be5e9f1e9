/*
 * Edits one received-gift record passed in by `GiftsBookActivity` and then saves or deletes it on
 * the server. `initData` reads the record into `gifts`, `fillView` copies it into the form, and
 * the friend-type picker, book picker and contact autocomplete write their choices back into that
 * same object. `save` merges the form fields with the ids held in `gifts`, posts them, stores the
 * friend as a local contact after success, and then returns `RESULT_OK`, which makes the list
 * screen reload. A confirmed delete returns `RESULT_OK` as well; cancelling leaves the result
 * unset, so the caller does nothing.
 */
package com.dalnelio.me.activity;

import android.app.Activity;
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
import com.dalnelio.database.domain.AccountBook;
import com.dalnelio.database.domain.Contacts;
import com.dalnelio.database.domain.FriendType;
import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.Common;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.SysStatusCode;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.model.GiftsModel;
import com.dalnelio.me.model.MessageResult;
import com.dalnelio.me.slide.SlideDateTimeListener;
import com.dalnelio.me.slide.SlideDateTimePicker;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * @功能描述:编辑收礼详情
 */

public class GiftsEditActivity extends BaseActivity {

    private final String TAG = GiftsEditActivity.class.getSimpleName();

    private TextView tv_friendtype, tv_book, tv_gifts_time;
    private EditText et_money, et_join_number, et_remark;
    private NoteStatsView nsv_bottom;
    private ContactsAutoCompleteView ccv_friend;

    /**
     * The record being edited. Friend type, type name, book id and book date are changed in place
     * by the pickers and read back by `save`, so these values only reach the server through this
     * object.
     */
    private GiftsModel gifts;

    /**
     * Request codes for screens started from here; they only have to differ from each other within
     * this activity.
     */
    private final int SELECT_FRIENDTYPE_REQUEST_CODE = 1; //人脉类型
    private final int SELECT_BOOK_REQUEST_CODE = 2;//选择账簿

    /**
     * Shows the money with no decimals, rounded half-even: 200.0 becomes 200 and 12.5 becomes 12.
     */
    private DecimalFormat df = new DecimalFormat("#");

    @Override
    public void initView() {
        setContentView(R.layout.activity_gifts_edit);

        tv_friendtype = (TextView) findViewById(R.id.tv_friendtype);
        tv_book = (TextView) findViewById(R.id.tv_book);
        tv_gifts_time = (TextView) findViewById(R.id.tv_gifts_time);
        et_money = (EditText) findViewById(R.id.et_money);
        et_join_number = (EditText) findViewById(R.id.et_join_number);
        et_remark = (EditText) findViewById(R.id.et_remark);
        nsv_bottom = (NoteStatsView) findViewById(R.id.nsv_bottom);
        ccv_friend = (ContactsAutoCompleteView) findViewById(R.id.ccv_friend);
    }

    @Override
    public void initData() {
        // Set by `GiftsBookActivity.edit` under the key "gifts"; every later step assumes it is
        // present.
        gifts = (GiftsModel) getIntent().getSerializableExtra("gifts");
    }

    @Override
    public void fillView() {
        try {
            tv_head_title.setText("修改收礼");
            ccv_friend.setFriendName(gifts.getFriendName());
            ccv_friend.setDropDownAnchor(R.id.view_split_friend);
            tv_friendtype.setText(gifts.getTypeName());
            tv_book.setText(gifts.getBookName());
            tv_gifts_time.setText(DateHelper.getYYYYMMDD(gifts.getGiftsTime()));
            // Note that a value with cents loses them in the field, so saving without retyping
            // sends the rounded amount.
            et_money.setText(df.format(gifts.getMoney()));
            et_join_number.setText(String.valueOf(gifts.getJoinNumber()));
            tv_gifts_time.setText(DateHelper.getYYYYMMDD(gifts.getGiftsTime()));
            et_remark.setText(gifts.getRemark());

            tv_head_right.setText("删除");
            tv_head_right.setVisibility(View.VISIBLE);

            nsv_bottom.setFriendData(gifts.getFriendName(), gifts.getFriendType(), gifts.getTypeName(), false);
        } catch (Exception e) {
        }
    }

    @Override
    public void bindListener() {
        // Choosing a suggested contact also takes over that contact's friend type, so the type
        // saved follows the chosen friend rather than the original record.
        ccv_friend.setOnContactsClickListener(contacts -> {
            gifts.setFriendType(contacts.getFriendType());
            gifts.setTypeName(contacts.getTypeName());
            tv_friendtype.setText(contacts.getTypeName());
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Both pickers are started with `business_code_tag` 1 and reply through
            // `onActivityResult` below.
            case R.id.ll_friendtype: //人脉类型
                Bundle bundle = new Bundle();
                bundle.putInt("business_code_tag", 1);
                UIHelper.startActivityForResult(mContext, FriendTypeActivity.class, SELECT_FRIENDTYPE_REQUEST_CODE, bundle);
                break;
            case R.id.ll_book:
                Bundle bookBundle = new Bundle();
                bookBundle.putInt("business_code_tag", 1);
                UIHelper.startActivityForResult(mContext, BookActivity.class, SELECT_BOOK_REQUEST_CODE, bookBundle);
                break;
            case R.id.ll_gifts_time:
                selectGifstTime();
                break;
            case R.id.tv_head_right: //删除
                this.delete();
                break;
            case R.id.btn_save: //交易保存按钮
                this.save();
                break;
        }
    }
    /*
     * 交易时间
     * */
    private SlideDateTimeListener listener = new SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date) {
            tv_gifts_time.setText(DateHelper.getYYYYMMDD(date));
            // Moves focus to the amount field, the next field to fill after the date.
            et_money.requestFocus();
        }

        @Override
        public void onDateTimeCancel() {
        }
    };

    private void selectGifstTime() {
        // The picker opens on the date already shown, or on the current moment when the label is
        // blank.
        Date date = new Date();
        String giftsTime = tv_gifts_time.getText().toString().trim();
        if (TextUtils.isEmpty(giftsTime) == false)
            date = DateHelper.stringToDate(giftsTime);

        new SlideDateTimePicker.Builder(getSupportFragmentManager())
                .setListener(listener)
                .setInitialDate(date)
                .build()
                .show();
    }

    /**
     * 给自定义组件设置选择的值
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without `RESULT_OK` are ignored, so backing out of a picker keeps the previous
        // choice.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case SELECT_FRIENDTYPE_REQUEST_CODE://人脉类型
                FriendType friendType = (FriendType) data.getSerializableExtra("friend_type_tag");
                gifts.setFriendType(friendType.getTypeId());
                gifts.setTypeName(friendType.getTypeName());
                tv_friendtype.setText(friendType.getTypeName());
                break;
            case SELECT_BOOK_REQUEST_CODE://选择账簿
                AccountBook book = (AccountBook) data.getSerializableExtra("book_tag");
                // Only the id and date are stored on the model. The new name appears only in the
                // label, and `save` sends just `BookId`.
                gifts.setBookId(book.getBookId());
                gifts.setBookDate(book.getBookDate());

                tv_book.setText(book.getBookName());
                et_money.requestFocus();
                break;
        }
    }

    private void save() {
        // Checks the friend name first and then the amount; the first one that fails shows a toast
        // and nothing is sent.
        final String friendName = ccv_friend.getFriendName();
        if (TextUtils.isEmpty(friendName)) {
            UIHelper.toastMessage(mContext, "请输入亲友姓名");
            return;
        }
        String money = et_money.getText().toString().trim();
        if (Common.isNumeric(money) == false) {
            UIHelper.toastMessage(mContext, "请正确输入金额");
            return;
        }

        String joinNumber = et_join_number.getText().toString().trim();
        // A blank count is sent as 1; anything typed is sent as entered, with no further check.
        if (TextUtils.isEmpty(joinNumber))
            joinNumber = "1";

        String giftsTime = tv_gifts_time.getText().toString().trim();
        String remark = et_remark.getText().toString().trim();

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();
        // `GiftsId` identifies which record the server updates. `BookId` and `FriendType` come
        // from `gifts`, so they include any picker changes, while the other fields come from the
        // form.
        params.addBodyParameter("GiftsId", gifts.getGiftsId());
        params.addBodyParameter("BookId", gifts.getBookId());
        params.addBodyParameter("FriendName", friendName);
        params.addBodyParameter("FriendType", gifts.getFriendType());
        params.addBodyParameter("Money", money);
        params.addBodyParameter("JoinNumber", joinNumber);
        params.addBodyParameter("GiftsTime", giftsTime);
        params.addBodyParameter("Remark", remark);

        // The loading dialog shown in `onStart` is hidden on both success and failure, so it never
        // stays open.
        httpUtils.send(HttpRequest.HttpMethod.POST, URLS.GIFTS_EDIT, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                UIHelper.showLoading(mContext, "正在保存数据，请稍等...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UIHelper.hideLoading();
                final MessageResult result = MessageResult.parse(responseInfo.result);
                if (result.getCode() != SysStatusCode.SUCCESS) {
                    UIHelper.toastMessage(mContext, result.getMsg());
                    return;
                }

                UIHelper.toastMessage(mContext, "收礼信息保存成功");

                // Posted to the current thread's looper, so the contact is saved after `onSuccess`
                // returns and before the 300 ms delayed finish queued by `onFinish`.
                new Handler().post(() -> {
                    //保存亲友信息到本地数据库
                    Map<String, Object> data = JSON.parseObject(result.getData(), HashMap.class);
                    final String friendPinyin = (String) data.get("FriendPinyin");
                    final String abbreviation = (String) data.get("Abbreviation");

                    final Contacts contacts = new Contacts();
                    contacts.setUserId(MyApplication.getCurrentUser().getUserId());
                    contacts.setFriendName(friendName);
                    contacts.setAbbreviation(abbreviation);
                    contacts.setFriendPinyin(friendPinyin);
                    contacts.setFriendType(gifts.getFriendType());
                    contacts.setTypeName(gifts.getTypeName());

                    // Keeps the local contact list, used for autocomplete, in step with the friend
                    // name and type just saved.
                    DbHelper.saveContacts(contacts);
                });


                // Closes only after a success; on a failure code the screen stays open so the user
                // can correct the input.
                onFinish();
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                MyLog.e(TAG, msg);
                UIHelper.hideLoading();
                UIHelper.toastMessage(mContext, R.string.network_anomaly);
            }
        });
    }

    /*
     * 删除收礼信息
     * */
    private void delete() {
        DoubleButtonDialog buttonDialog = new DoubleButtonDialog(mContext, "确定删除当前收礼信息?", new DoubleButtonDialog.OnButtonListener() {
            @Override
            public void onLeftListener(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightListener(Dialog dialog) {
                dialog.dismiss();
                //参数
                String requestUrl = MessageFormat.format("{0}/{1}", URLS.GIFTS_DELETE, gifts.getGiftsId());
                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = MyApplication.getRequestParams();

                httpUtils.send(HttpRequest.HttpMethod.POST, requestUrl, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MessageResult result = MessageResult.parse(responseInfo.result);
                        if (result.getCode() != SysStatusCode.SUCCESS) {
                            UIHelper.toastMessage(mContext, result.getMsg());
                            return;
                        }

                        UIHelper.toastMessage(mContext, "当前收礼信息删除成功");
                        // The caller receives `RESULT_OK` and reloads, so the deleted row
                        // disappears from its list.
                        onFinish();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        UIHelper.toastMessage(mContext, R.string.network_anomaly);
                    }
                });

            }
        });
        buttonDialog.onShow();
    }

    private void onFinish() {
        // Waits 300 ms, then sets `RESULT_OK` and finishes; both the save and the delete paths end
        // here, so the caller's refresh does not tell which of them happened.
        new Handler().postDelayed(() -> {
            //设置向上一个界面返回结果标记
            setResult(Activity.RESULT_OK);
            //结束当前activity
            finish();
        }, 300);
    }
}
