/*
 * Shows the current user's WeChat code and, when the unbind button is tapped, posts an unbind
 * request for the WeChat login mode and toasts the server's message. The user is read from
 * MyApplication once, when the activity object is created, and fillView reads its WeChat code.
 * onClick disables the button before UnBind sends the request. The xUtils request is asynchronous,
 * so the result arrives later in onSuccess or onFailure, and each of them hides the loading
 * indicator.
 */
package com.dalnelio.me.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.SysEnums;
import com.dalnelio.me.common.SysStatusCode;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.model.MessageResult;
import com.dalnelio.me.model.UserModel;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class RelieveWeixinActivity extends BaseActivity {

    private final String TAG = "RelieveWeixinActivity";
    
	private TextView tv_weixin;
	private Button btn_unbind;
	
	/**
	 * Captured when the activity is constructed, so later changes to the current user are not seen
	 * here; fillView calls getWxCode on it, so it must be non-null by then.
	 */
	private UserModel user = MyApplication.getCurrentUser();
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_relieve_weixin);
		
		tv_weixin = (TextView) findViewById(R.id.tv_weixin);
		btn_unbind = (Button) findViewById(R.id.btn_unbind);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void fillView() {
		tv_head_title.setText("绑定微信");
		tv_weixin.setText(user.getWxCode());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_unbind) {
			// Disabled before sending so that more taps cannot start a second unbind while this
			// one is in flight.
			btn_unbind.setEnabled(false);
			UnBind();
		}
	}

	private void UnBind() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = MyApplication.getRequestParams();
		// The verify code is sent empty, and the auth mode is sent as the WeChat enum's numeric
		// value, turned into a string by concatenating it with an empty string.
		params.addBodyParameter("VerifyCode", "");
		params.addBodyParameter("AuthMode", "" + SysEnums.EnumAuthLogin.Wx.getValue());
		httpUtils.send(HttpRequest.HttpMethod.POST, URLS.UN_BIND_ACCOUNT, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					MessageResult messageResult = MessageResult.parse(responseInfo.result);
					if (messageResult.getCode() == SysStatusCode.SUCCESS) {
						UIHelper.toastMessage(mContext, messageResult.getMsg());
					} else {
						UIHelper.toastMessage(mContext, messageResult.getMsg());
					}
				} catch (Exception e) {
					MyLog.e(TAG, e.getMessage());
				} finally {
					// Runs whether or not parsing throws, so a malformed response still clears the
					// loading indicator.
					UIHelper.hideLoading();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.e(TAG, msg);
				UIHelper.hideLoading();
			}
		});
	}
}
