/*
 * Collects friend search conditions, a name typed into an auto-complete field and an optional
 * relationship type, and hands them to FriendSearchActivity. The type is picked in
 * FriendTypeActivity, comes back through onActivityResult, and can be cleared with the close icon.
 * When there is no logged-in user, initData closes this screen at once.
 */
package com.dalnelio.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnelio.database.domain.FriendType;
import com.dalnelio.framework.utils.CommonHelper;
import com.dalnelio.framework.utils.SharedHelper;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.model.UserModel;
import com.dalnelio.me.view.ContactsAutoCompleteView;

/**
 * 查询界面
 */
public class SearchActivity extends BaseActivity {

    private final String TAG = SearchActivity.class.getSimpleName();
    private ContactsAutoCompleteView ccv_friend;
    private TextView tv_friendtype;
    private ImageView iv_close;
    private View view_split_friend;
    /**
     * Request code for the type picker. It is the only request code that onActivityResult handles.
     */
    private final int SELECT_FRIENDTYPE_REQUEST_CODE = 1;
    //关系类型
    private FriendType friendType;
    //当前用户
    private UserModel user = MyApplication.user;
    //手势密码内容
    private String gesturePassword;

    @Override
    public void initView() {
        setContentView(R.layout.activity_search);
        ccv_friend = findViewById(R.id.ccv_friend);
        tv_friendtype = findViewById(R.id.tv_friendtype);
        iv_close = findViewById(R.id.iv_close);
        view_split_friend = findViewById(R.id.view_split_friend);
    }

    @Override
    public void initData() {
        gesturePassword = (String) SharedHelper.get("is_gesture_password", "");
        // With no user, a stored gesture password makes the screen return RESULT_OK immediately.
        // Without one, it starts login using MainActivity's request code. In both cases the screen
        // finishes.
        if (user == null){
            if (!TextUtils.isEmpty(gesturePassword)){
                setResult(RESULT_OK);
                finish();
            }else{
                UIHelper.startActivityForResult(mContext, LoginActivity.class, MainActivity.LOGIN_REQUEST_CODE, null);
                finish();

            }

        }
    }

    @Override
    public void fillView() {
        tv_head_title.setText("搜索");
        ccv_friend.setDropDownAnchor(R.id.view_split_friend);
        // The drop-down fills from the split view down to the window bottom, less the status bar.
        // For example, 1920 - 400 - 60 = 1460 px. Measured once the first layout has placed the
        // split view.
        view_split_friend.post(() -> {
            int[] location = new int[2];
            view_split_friend.getLocationOnScreen(location);
            ccv_friend.setDropDownHeight(MyApplication.WINDOW_HEIGHT - location[1] - CommonHelper.getStatusBarHeight(mContext));
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_friendtype:
                Bundle bundle = new Bundle();
                // Passes business_code_tag = 1 into the type picker.
                bundle.putInt("business_code_tag", 1);
                UIHelper.startActivityForResult(mContext, FriendTypeActivity.class,
                        SELECT_FRIENDTYPE_REQUEST_CODE, bundle);
                break;
            case R.id.iv_close:
                // Clearing resets the field, its text and the close icon together, so the icon is
                // visible only while a type is selected.
                this.friendType = null;
                tv_friendtype.setText("");
                iv_close.setVisibility(View.GONE);
                break;
            case R.id.btn_search:
                onSearch();
                break;
        }
    }

    private void onSearch() {
        String friendName = ccv_friend.getFriendName();
        // At least one condition is required. With a type but no name, the search still starts,
        // with an empty name string.
        if (TextUtils.isEmpty(friendName) && friendType == null) {
            UIHelper.toastMessage(mContext, "请输入查询条件");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("friend_search_friend_name_tag", friendName);
        // The type's name is sent, not an id. An empty string means no type was chosen.
        bundle.putString("friend_search_friend_type_tag", friendType == null ? "" : friendType.getTypeName());
        UIHelper.startActivity(mContext, FriendSearchActivity.class, bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        user = MyApplication.user;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves any previously chosen type in place.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case SELECT_FRIENDTYPE_REQUEST_CODE:
                // The friend_type_tag extra is expected to hold a FriendType. Its name fills the
                // field and the close icon appears.
                this.friendType = (FriendType) data.getSerializableExtra("friend_type_tag");
                tv_friendtype.setText(friendType.getTypeName());
                iv_close.setVisibility(View.VISIBLE);
                break;
        }
    }

}
