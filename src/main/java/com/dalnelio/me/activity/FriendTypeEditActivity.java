/*
 * Edits or deletes the one friend type passed in through the intent. initData reads the FriendType
 * and fillView puts its name in the text field. A click then goes to save, which posts the trimmed
 * new name, or to delete, which asks for confirmation and then posts to a URL built from the type
 * id. The local database is updated, the result set to RESULT_OK and the screen closed only after
 * the server reports SUCCESS. Otherwise the server's message or a network error is shown and the
 * screen stays open.
 */
package com.dalnelio.me.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalnelio.database.common.DbHelper;
import com.dalnelio.database.domain.FriendType;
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

public class FriendTypeEditActivity extends BaseActivity {

    /**
     * Intent extra key under which callers must put a Serializable FriendType; fillView and both
     * requests dereference the model without a null check.
     */
    public static final String FRIEND_TYPE_MODEL_TAG = "friend_type_model_tag";

    private EditText et_friend_type;

    /**
     * The type being edited; its id keys the edit request, the delete URL and the local record.
     */
    private FriendType model;

    /**
     * Read once when the activity object is constructed; its user id goes into the locally saved
     * record.
     */
    private UserModel mUser = MyApplication.getCurrentUser();

    @Override
    public void initView() {
        setContentView(R.layout.activity_friend_type_edit);

        et_friend_type = (EditText) findViewById(R.id.et_friend_type);
    }

    @Override
    public void initData() {
        // Must run before fillView, which reads the name from this model.
        model = (FriendType) getIntent().getSerializableExtra(FRIEND_TYPE_MODEL_TAG);
    }

    @Override
    public void fillView() {
        tv_head_title.setText("编辑亲友类型");
        tv_head_right.setText("删除");
        tv_head_right.setVisibility(View.VISIBLE);

        et_friend_type.setText(model.getTypeName());
        // Puts the cursor after the prefilled name, e.g. a 6-character name leaves it at index 6.
        et_friend_type.setSelection(model.getTypeName().length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                save();
                break;
            case R.id.tv_head_right:
                delete();
                break;
        }
    }

    /**
     * 保存亲友类型
     */
    private void save() {
        final String content = et_friend_type.getText().toString().trim();
        // Empty or whitespace-only input stops here with a prompt and sends no request; because of
        // the trim, "  " counts as empty.
        if (TextUtils.isEmpty(content)) {
            UIHelper.toastMessage(mContext, "请输入亲友类型名称");
            return;
        }

        HttpUtils http = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();
        // The id tells the server which type to rename, and the name sent is the trimmed text
        // rather than the raw field.
        params.addBodyParameter("TypeId", model.getTypeId());
        params.addBodyParameter("TypeName", content);
        http.send(HttpRequest.HttpMethod.POST, URLS.FRIEND_TYPE_EDIT, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();

                        // The loading dialog is hidden at the start of both onSuccess and
                        // onFailure, so either outcome closes it.
                        UIHelper.showLoading(mContext, "正在提交数据，请稍等...");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        UIHelper.hideLoading();

                        MessageResult result = MessageResult.parse(responseInfo.result);
                        // Any code other than SUCCESS shows the server's message and leaves the
                        // screen open with the local database untouched.
                        if (result.getCode() != SysStatusCode.SUCCESS) {
                            UIHelper.toastMessage(mContext, result.getMsg());
                            return;
                        }

                        // Builds a new record instead of changing model, carrying over only the
                        // id; both timestamps take the current time and the record status is
                        // stored as 2.
                        FriendType type = new FriendType();
                        type.setUserId(mUser.getUserId());
                        type.setTypeId(model.getTypeId());
                        type.setTypeName(content);
                        type.setCreateTime(DateHelper.getDefaultDate(System.currentTimeMillis()));
                        type.setModifyTime(DateHelper.getDefaultDate(System.currentTimeMillis()));
                        type.setRecordStatus(2);
                        // The local write happens only after the server has accepted the change,
                        // so the stored row follows the server.
                        DbHelper.saveFriendType(type);

                        UIHelper.toastMessage(mContext, "亲友类型修改成功");
                        // RESULT_OK tells the calling screen that the data changed before this one
                        // finishes.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        UIHelper.hideLoading();
                        UIHelper.toastMessage(mContext, R.string.network_anomaly);
                    }
                });
    }

    /**
     * 删除亲友类型
     */
    private void delete() {
        // The prompt embeds the current name, e.g. a name "Family" gives 确定删除【Family】亲友类型?; the
        // right button confirms and the left one only dismisses.
        new DoubleButtonDialog(mContext, MessageFormat.format("确定删除【{0}】亲友类型?", model.getTypeName()),
                new DoubleButtonDialog.OnButtonListener() {
                    @Override
                    public void onLeftListener(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightListener(Dialog dialog) {
                        dialog.dismiss();

                        // The type id becomes a path segment, e.g. an id "7" gives
                        // FRIEND_TYPE_DELETE followed by "/7"; the body carries only the common
                        // parameters.
                        String url = MessageFormat.format("{0}/{1}", URLS.FRIEND_TYPE_DELETE, model.getTypeId());
                        HttpUtils http = new HttpUtils();
                        RequestParams params = MyApplication.getRequestParams();
                        http.send(HttpRequest.HttpMethod.POST, url, params,
                                new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        MessageResult result = MessageResult.parse(responseInfo.result);
                                        if (result.getCode() != SysStatusCode.SUCCESS) {
                                            UIHelper.toastMessage(mContext, result.getMsg());
                                            return;
                                        }

                                        // As with save, the local row is removed only after the
                                        // server confirms the deletion.
                                        DbHelper.deleteFriendType(model.getTypeId());
                                        UIHelper.toastMessage(mContext, "当前亲友类型删除成功");
                                        setResult(RESULT_OK);
                                        finish();
                                    }

                                    @Override
                                    public void onFailure(HttpException e, String s) {
                                        // A network failure leaves both the server data and the
                                        // local data as they were.
                                        UIHelper.toastMessage(mContext, R.string.network_anomaly);
                                    }
                                });
                    }
                }).onShow();
    }
}
