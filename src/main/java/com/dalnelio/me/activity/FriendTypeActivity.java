/*
 * Lists the current user's friend types and lets the user add, edit or delete them, or, in picker
 * mode, choose one and send it back to the caller. loadData first fills listFriendType from the
 * local database. It then fetches the server's list, writes it to the database on a background
 * thread, and reloads the display from the database on the UI thread, so the screen shows database
 * rows rather than raw server data. Adding and editing run in separate activities started for a
 * result, and a RESULT_OK from either triggers loadData again. A delete goes to the server first
 * and removes the local row only after a success code.
 */
package com.dalnelio.me.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnelio.database.common.DbHelper;
import com.dalnelio.database.domain.FriendType;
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
import com.dalnelio.me.model.FriendTypeModel;
import com.dalnelio.me.model.MessageResult;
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

public class FriendTypeActivity extends BaseActivity {

    private final String TAG = FriendTypeActivity.class.getSimpleName();

    /**
     * Key under which the chosen FriendType is sent back; returnFriendType puts it with the
     * matching literal string.
     */
    public static final String FRIEND_TYPE_TAG = "friend_type_tag"; // 亲友类型TAG

    /**
     * Request codes passed to startActivityForResult; onActivityResult treats both the same way
     * and reloads the list.
     */
    private static final int FRIEND_TYPE_ADD_REQUEST_CODE = 1; // 亲友类型添加请求码
    private static final int FRIEND_TYPE_EDIT_REQUEST_CODE = 2; // 亲友类型修改请求码

    private ListView lv_friend_type;
    private CommonAdapter<FriendType> adapter;// 适配器

    /**
     * Backing list of the adapter. It is cleared and refilled in place, never reassigned, so the
     * adapter and the row click handler read the same rows by position.
     */
    private List<FriendType> listFriendType = new ArrayList<>();// 亲友类型列表

    /**
     * Read once when the activity object is constructed. Its user id selects which types are read
     * from the database and is stamped on each type saved here.
     */
    private UserModel user = MyApplication.getCurrentUser();
    /**
     * Set from the business_code_tag extra. The value 1 puts the screen in picker mode, where
     * choosing a type ends the activity with that type as the result. Any other value, including
     * the default 0, makes a row tap open the editor instead.
     */
    private static int businessCode; // 业务编号  1：代表返回亲友类型

    @Override
    public void initView() {
        setContentView(R.layout.activity_friend_type);
        lv_friend_type = (ListView) findViewById(R.id.lv_friend_type);
    }

    @Override
    public void initData() {
        businessCode = getIntent().getIntExtra("business_code_tag", 0);
    }

    @Override
    public void fillView() {
        tv_head_title.setText("亲友类型");
        btn_head_right.setVisibility(View.VISIBLE);
        btn_head_right.setImageResource(R.mipmap.ic_plus);

        // Each row shows the type name plus edit and delete buttons. The edit button opens the
        // editor even in picker mode, unlike a tap on the row itself.
        adapter = new CommonAdapter<FriendType>(this, listFriendType, R.layout.view_friend_type_item) {
            @Override
            public void convert(ViewHolder helper, final FriendType friendType, int position) {
                helper.setText(R.id.tv_friend_type_name, friendType.getTypeName());

                // 修改
                TextView tv_edit = helper.getView(R.id.tv_edit);
                tv_edit.setOnClickListener(view -> {
                    Bundle bundle = new Bundle();
                    // The whole FriendType is passed as a Serializable, so the editor starts from
                    // its current id and name.
                    bundle.putSerializable("friend_type_model_tag", friendType);
                    UIHelper.startActivityForResult(FriendTypeActivity.this.mContext, FriendTypeEditActivity.class,
                            FRIEND_TYPE_EDIT_REQUEST_CODE, bundle);
                });

                // 删除
                TextView tv_delete = helper.getView(R.id.tv_delete);
                // Delete asks for confirmation before any request is sent; see delete.
                tv_delete.setOnClickListener(view -> FriendTypeActivity.this.delete(friendType));
            }
        };
        lv_friend_type.setAdapter(adapter);
        loadData();
    }

    @Override
    public void bindListener() {
        super.bindListener();
        lv_friend_type.setOnItemClickListener((parent, view, position, id) -> {
            FriendType friendType = listFriendType.get(position);
            // In picker mode the tapped type is returned and the activity finishes, so the editor
            // is never opened.
            if(businessCode == 1) {
                returnFriendType(friendType); // 返回亲友类型
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("friend_type_model_tag", friendType);
            UIHelper.startActivityForResult(mContext, FriendTypeEditActivity.class,
                    FRIEND_TYPE_EDIT_REQUEST_CODE, bundle);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled editor leaves the list untouched; only a RESULT_OK for either request code
        // reloads it.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case FRIEND_TYPE_ADD_REQUEST_CODE:
            case FRIEND_TYPE_EDIT_REQUEST_CODE:
                loadData();
                break;
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The local rows are shown at once, before the network reply, so the list is filled even
        // when the request fails.
        listFriendType.clear();
        listFriendType.addAll(DbHelper.getFriendTypes(user.getUserId()));
        adapter.notifyDataSetChanged();

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();
        // A cache expiry of zero makes each call fetch the server list afresh instead of reusing a
        // cached reply.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, URLS.FRIEND_TYPE_LIST, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UIHelper.hideLoading();
                try {
                    // Parsing happens on the UI thread. A failure is only logged, and the list
                    // stays as read from the database, as it does for an empty body.
                    List<FriendTypeModel> list = JSON.parseArray(responseInfo.result, FriendTypeModel.class);
                    // With a null result nothing is saved and the rows already read from the
                    // database stay on screen.
                    if (list == null) return;
                    // The database write runs off the UI thread. The local listFriendType below
                    // shadows the field; once the rows are saved, the displayed list is read again
                    // from the database on the UI thread.
                    new Thread(() -> {
                        // One timestamp is taken for the whole batch, so every type saved in this
                        // sync gets the same create and modify time.
                        String currentDate = DateHelper.getYYYYMMMDDHHMM(System.currentTimeMillis());
                        List<FriendType> listFriendType = new ArrayList<>();
                        for (FriendTypeModel model : list) {
                            FriendType friendType = new FriendType();
                            // Only the server's id and name are copied. The user id comes from the
                            // current user, and both times are the sync time rather than values
                            // from the server.
                            friendType.setTypeId(model.getTypeId());
                            friendType.setUserId(user.getUserId());
                            friendType.setTypeName(model.getTypeName());
                            friendType.setCreateTime(currentDate);
                            friendType.setRecordStatus(2);
                            friendType.setModifyTime(currentDate);

                            listFriendType.add(friendType);
                        }
                        // The UI thread reads these rows back right after this call, so the save
                        // has to finish before runOnUiThread is posted.
                        DbHelper.saveFriendType(listFriendType);
                        runOnUiThread(() -> {
                            FriendTypeActivity.this.listFriendType.clear();
                            FriendTypeActivity.this.listFriendType.addAll(DbHelper.getFriendTypes(user.getUserId()));
                            adapter.notifyDataSetChanged();
                        });
                    }).start();
                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed fetch is only logged; the rows read from the database before the
                // request stay on screen.
                UIHelper.hideLoading();
                MyLog.e(TAG, msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The plus button shown in fillView opens FriendTypeAddActivity, and its RESULT_OK
            // comes back through onActivityResult with the add request code.
            case R.id.btn_head_right: // 添加亲友类型
                UIHelper.startActivityForResult(mContext, FriendTypeAddActivity.class,
                        FRIEND_TYPE_ADD_REQUEST_CODE, null);
                break;
        }
    }

    /**
     * 添加亲友类型
     */
    private void addFriendType() {
        // Asks for a name in an input dialog and posts it as TypeName. On a success code, the
        // server's data field becomes the new type id, the type is saved locally with the current
        // time as both create and modify time, and the list is reloaded. In picker mode,
        // returnFriendType then finishes the activity with the new type. A blank name is refused
        // before any request is made.
        InputDialog inputDialog = new InputDialog(mContext, "添加亲友类型", "",
                new InputDialog.OnButtonListener() {
                    @Override
                    public void onLeftListener(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightListener(Dialog dialog, final String content) {
                        if (TextUtils.isEmpty(content)) {
                            UIHelper.toastMessage(mContext, "请输入亲友类型名称");
                            return;
                        }
                        HttpUtils httpUtils = new HttpUtils();
                        RequestParams params = MyApplication.getRequestParams();
                        params.addBodyParameter("TypeName", content);
                        httpUtils.send(HttpRequest.HttpMethod.POST, URLS.FRIEND_TYPE_ADD, params, new RequestCallBack<String>() {

                            @Override
                            public void onStart() {
                                super.onStart();
                                UIHelper.showLoading(mContext, "正在提交数据，请稍等...");
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                UIHelper.hideLoading();
                                MessageResult result = MessageResult.parse(responseInfo.result);
                                if (result.getCode() != SysStatusCode.SUCCESS) {
                                    UIHelper.toastMessage(mContext, result.getMsg());
                                    return;
                                }

                                FriendType friendType = new FriendType();
                                friendType.setUserId(user.getUserId());
                                // result.getData() is taken as the id the server assigned, and the
                                // local row, later edits and deletes all use it.
                                friendType.setTypeId(result.getData());
                                friendType.setTypeName(content);
                                friendType.setCreateTime(DateHelper.getDefaultDate(System.currentTimeMillis()));
                                friendType.setModifyTime(DateHelper.getDefaultDate(System.currentTimeMillis()));
                                friendType.setRecordStatus(2);
                                DbHelper.saveFriendType(friendType);
                                // The dialog closes only after a success code, so on a server
                                // error it stays open with the entered name for correction.
                                dialog.dismiss();
                                UIHelper.toastMessage(mContext, "亲友类型添加成功");

                                // loadData starts another fetch even though returnFriendType may
                                // finish the activity right after in picker mode.
                                loadData();

                                // 返回亲友类型
                                returnFriendType(friendType);
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                UIHelper.hideLoading();
                                UIHelper.toastMessage(mContext, R.string.network_anomaly);
                            }
                        });
                    }
                });
        inputDialog.onShow();
    }

    /**
     * 修改亲友类型
     */
    private void edit(final FriendType friendType) {
        // Opens the input dialog prefilled with the current name, then posts TypeId together with
        // the new TypeName. On success the local row is written again under the same id with the
        // new name, and the create time is set to now along with the modify time.
        InputDialog inputDialog = new InputDialog(mContext, "修改亲友类型", friendType.getTypeName(),
                new InputDialog.OnButtonListener() {
                    @Override
                    public void onLeftListener(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightListener(Dialog dialog, final String content) {
                        if (TextUtils.isEmpty(content)) {
                            UIHelper.toastMessage(mContext, "请输入亲友类型名称");
                            return;
                        }
                        HttpUtils httpUtils = new HttpUtils();
                        RequestParams params = MyApplication.getRequestParams();
                        params.addBodyParameter("TypeId", friendType.getTypeId());
                        params.addBodyParameter("TypeName", content);
                        httpUtils.send(HttpRequest.HttpMethod.POST, URLS.FRIEND_TYPE_EDIT, params, new RequestCallBack<String>() {

                            @Override
                            public void onStart() {
                                super.onStart();
                                UIHelper.showLoading(mContext, "正在提交数据，请稍等...");
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                UIHelper.hideLoading();
                                MessageResult result = MessageResult.parse(responseInfo.result);
                                if (result.getCode() != SysStatusCode.SUCCESS) {
                                    UIHelper.toastMessage(mContext, result.getMsg());
                                    return;
                                }

                                // A fresh FriendType is built instead of changing the one shown,
                                // so the visible row changes only when loadData reads the database
                                // again.
                                FriendType friend = new FriendType();
                                friend.setUserId(user.getUserId());
                                friend.setTypeId(friendType.getTypeId());
                                friend.setTypeName(content);
                                friend.setCreateTime(DateHelper.getDefaultDate(System.currentTimeMillis()));
                                friend.setModifyTime(DateHelper.getDefaultDate(System.currentTimeMillis()));
                                friend.setRecordStatus(2);
                                DbHelper.saveFriendType(friend);
                                dialog.dismiss();
                                UIHelper.toastMessage(mContext, "亲友类型修改成功");

                                loadData();

                                // 返回亲友类型
                                returnFriendType(friend);
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                UIHelper.hideLoading();
                                UIHelper.toastMessage(mContext, R.string.network_anomaly);
                            }
                        });
                    }
                });
        inputDialog.onShow();
    }

    /**
     * 删除亲友类型
     */
    private void delete(final FriendType friendType) {
        // The confirmation names the type. The right button closes the dialog before sending the
        // request, no loading indicator is shown, and a network failure only shows a toast.
        DoubleButtonDialog buttonDialog = new DoubleButtonDialog(mContext,
                MessageFormat.format("确定删除【{0}】亲友类型?", friendType.getTypeName()),
                new DoubleButtonDialog.OnButtonListener() {
                    @Override
                    public void onLeftListener(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightListener(Dialog dialog) {
                        dialog.dismiss();
                        // The id is appended as a path segment; for example, a type id of "7"
                        // gives FRIEND_TYPE_DELETE followed by "/7".
                        String url = MessageFormat.format("{0}/{1}", URLS.FRIEND_TYPE_DELETE,
                                friendType.getTypeId());
                        HttpUtils httpUtils = new HttpUtils();
                        RequestParams params = MyApplication.getRequestParams();
                        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                MessageResult result = MessageResult.parse(responseInfo.result);
                                if (result.getCode() != SysStatusCode.SUCCESS) {
                                    UIHelper.toastMessage(mContext, result.getMsg());
                                    return;
                                }
                                // The local row is removed only after the server reports success,
                                // so a rejected or failed delete leaves it in place.
                                DbHelper.deleteFriendType(friendType.getTypeId());
                                UIHelper.toastMessage(mContext, "当前亲友类型删除成功");
                                loadData();
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                UIHelper.toastMessage(mContext, R.string.network_anomaly);
                            }
                        });
                    }
                });
        buttonDialog.onShow();
    }

    /**
     * 返回亲友类型
     */
    private void returnFriendType(FriendType friendType) {
        // Outside picker mode this does nothing, so after an add or edit the list is only
        // reloaded.
        if(businessCode != 1) return;
        Intent intent = new Intent();
        intent.putExtra("friend_type_tag", friendType);
        // RESULT_OK with the type lets the caller read it from the "friend_type_tag" extra, and
        // finish then closes the picker.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
