/*
 * Shows a gesture-pattern check that must pass before a tab is opened. The stored pattern is read
 * from SharedHelper under "is_gesture_password" and given to GesturePasswordView. A wrong pattern
 * shows a toast. A correct one hides the wrapping frame and reports tabIndex to the listener. The
 * close action hides the frame and reports tab 0. The forgot action asks for confirmation, then
 * clears the login and the stored pattern and opens LoginActivity. The host must call setListener
 * for any tab switch to reach it; without a listener the frame only hides.
 */
package com.dalnelio.me.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalnelio.framework.utils.SharedHelper;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.framework.widget.GesturePasswordView;
import com.dalnelio.me.R;
import com.dalnelio.me.activity.LoginActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.view.DoubleButtonDialog;

/**
 * 验证手势密码
 */
public class GesturePasswordVerifyFragment extends Fragment{

    /**
     * The host implements this to learn which tab to show after the check passes or is closed.
     */
    public interface OnToTabListener {
        void onToTab(int tabIndex);
    }

    private OnToTabListener mListener;

    private static final String ARG_PARAM1 = "param1";
    /**
     * Stays 2 when the fragment is built without arguments, and is replaced by the newInstance
     * value otherwise.
     */
    private int tabIndex = 2;

    private FrameLayout fl_wrap;
    private GesturePasswordView gpv_password;
    private TextView tv_forget;
    private TextView tv_close;
    private String gesturePassword;

    public static GesturePasswordVerifyFragment newInstance(int tabIndex) {
        GesturePasswordVerifyFragment fragment = new GesturePasswordVerifyFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, tabIndex);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Android recreates fragments through a public no-argument constructor, and the tab index
     * comes back through the saved arguments.
     */
    public GesturePasswordVerifyFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the constructor is called directly, which leaves the
        // default tab.
        if (getArguments() != null) {
            tabIndex = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gesture_password_verify, container, false);
        initView(view);
        return view;
    }

    /**
     * 初始化Fragment之间切换的传递监听器
     */
    public void setListener(OnToTabListener mListener) {
        this.mListener = mListener;
    }

    private void initView(View view){
        fl_wrap = (FrameLayout)view.findViewById(R.id.fl_wrap);
        tv_forget = (TextView)view.findViewById(R.id.tv_forget);
        tv_close = (TextView)view.findViewById(R.id.tv_close);

        gpv_password = (GesturePasswordView)view.findViewById(R.id.gpv_password);
        // Falls back to an empty string when no pattern has been saved.
        gesturePassword = (String) SharedHelper.get("is_gesture_password", "");

        gpv_password.setOldPwd(gesturePassword, true);
        gpv_password.setNomalBackgroundColor(Color.rgb(255, 255, 255));
        gpv_password.setNomalLineColor(Color.rgb(255, 255, 255));
        gpv_password.setOnGesturePasswordVerifyListener(isTrue -> {
            if (!isTrue) {
                UIHelper.toastMessage(getActivity(), "您输入的手势密码有误");
                return;
            }

            MyApplication.getCurrentUser();
            // Hiding the frame reveals the content underneath before the host is told to switch
            // tabs.
            fl_wrap.setVisibility(View.GONE);
            if (mListener != null) {
                mListener.onToTab(tabIndex);
            }
        });

        tv_forget.setOnClickListener(v -> reLogin());
        tv_close.setOnClickListener(v -> closeFragment());
    }

    /**
     * Closing without verifying always sends the host to tab 0, not to the requested tab.
     */
    public void closeFragment(){
        fl_wrap.setVisibility(View.GONE);
        if (mListener != null) {
            mListener.onToTab(0);
        }
    }

    /**
     * 重新登录
     */
    private void reLogin() {
        DoubleButtonDialog dialog = new DoubleButtonDialog(
                getActivity(),
                "取消",
                "重新登录",
                "提示",
                "忘记手势密码,需要重新登录,且重新设置手势密码");

        dialog.setButtonListener(new DoubleButtonDialog.OnButtonListener() {
            @Override
            public void onLeftListener(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightListener(Dialog dialog) {
                // Both the session and the saved pattern are cleared before LoginActivity starts,
                // so a new pattern has to be set after logging in again.
                MyApplication.cleanLogin();
                SharedHelper.remove("is_gesture_password");

                UIHelper.startActivity(getActivity(), LoginActivity.class);
                // Finishing the host activity stops Back from returning to the locked screen.
                getActivity().finish();
            }
        });

        dialog.onShow();
    }


}
