/*
 * Verifies identity before a password is set. A tap on the send control posts a request for a code
 * and starts a 60-second countdown that disables the control. The request is cancelled and reset
 * if the server reports failure or the call fails. "Next" passes the typed code to
 * SettingPasswordActivity. When that screen returns RESULT_OK, this one finishes as well.
 */
package com.dalnelio.me.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.SysStatusCode;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.model.MessageResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.MessageFormat;

/** 
  * @Description:验证身份
*/
public class IdentityVerifyActivity extends BaseActivity {

	private static final String TAG = IdentityVerifyActivity.class.getSimpleName();
	
	//编辑组件-验证码
	private EditText et_verify_code;
	//文本控件-获取验证码
	private TextView tv_send_code;
	//倒计时器
	private MyTimer timer;
	//设置密码请求码
	private final static int SETTING_PASSWORD_REQUEST_CODE_TAG = 1;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_identity_verify);
		//实例化编辑控件-验证码
		et_verify_code = (EditText) findViewById(R.id.et_verify_code);
		//获取验证码
		tv_send_code = (TextView) findViewById(R.id.tv_send_code);
	}

	@Override
	public void initData() {
		// 60,000 ms in total, ticking every 1,000 ms. The label uses integer division, so 59,500
		// ms left shows as "(59s)".
		timer = new MyTimer(60000, 1000);
	}

	@Override
	public void fillView() {
		tv_head_title.setText("身份验证");
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		//获取验证码
		case R.id.tv_send_code:
			sendCode();
			break;
		//下一步
		case R.id.btn_next:
			next();
			break;
		default:
			break;
		}
	}

	/**
	 * 下一步
	 */
	private void next(){
		// Only emptiness is checked here, and the code is trimmed before being passed on.
		String verifycode = et_verify_code.getText().toString().trim();
		if (TextUtils.isEmpty(verifycode)) {
			UIHelper.toastMessage(mContext, "请正确输入验证码");
			return;
		}
		Bundle data = new Bundle();
		data.putSerializable("setting_password_verify_code", verifycode);
		// The request code lets onActivityResult recognise the return from the password screen.
		UIHelper.startActivityForResult(mContext, SettingPasswordActivity.class, SETTING_PASSWORD_REQUEST_CODE_TAG, data);
	}
	
	/**
	 * 发送验证码
	 */
	private void sendCode() {
		HttpUtils http = new HttpUtils();
		// A cache expiry of 0 keeps the POST response from being served from the HTTP cache.
		http.configCurrentHttpCacheExpiry(0);
		
		// The request carries only the shared parameters from MyApplication; nothing specific to
		// this screen is added.
		RequestParams params = MyApplication.getRequestParams();
		
		http.send(HttpRequest.HttpMethod.POST, URLS.COMMON_SEND_EMAIL_CODE, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// The timer starts when the request starts, so the control is already disabled
				// while waiting for a response.
				super.onStart();
				//开始倒计时
				timer.start();
				//显示加载组件
				UIHelper.showLoading(mContext, "正在发送验证码,请稍等...");
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				try {
					MessageResult result = MessageResult.parse(info.result);
					if (result.getCode() != SysStatusCode.SUCCESS) {
						UIHelper.toastMessage(mContext, "验证码发送失败,请稍后再试");
						MyLog.e(TAG, result.getMsg());
						//手动取消计时器
						timer.cancel();
						timer.onFinish();
						return;
					}
					UIHelper.toastMessage(mContext, "发送成功");
					//验证码输入框获取焦点
					et_verify_code.setFocusable(true);
					et_verify_code.setFocusableInTouchMode(true);
					et_verify_code.requestFocus();
					//如果返回了验证码,则提示
					if (!TextUtils.isEmpty(result.getData())) {
						UIHelper.toastMessage(mContext, MessageFormat.format("验证码为:{0}", result.getData()));
					}
				} finally {
					//隐藏加载组件
					UIHelper.hideLoading();
				}
			}

			@Override
			public void onFailure(HttpException error, String message) {
				// This path has no finally block, so the loading indicator is hidden here
				// explicitly.
				UIHelper.hideLoading();
				//手动取消计时器
				timer.cancel();
				timer.onFinish();
				MyLog.e(TAG, message);
			}
		});
	}
	
	/** 
	 * 定义自己的计时器
	 */
	class MyTimer extends CountDownTimer {

		public MyTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Disabling on each tick keeps the control disabled for the whole countdown.
			tv_send_code.setEnabled(false);
			tv_send_code.setText(MessageFormat.format("({0}s)", millisUntilFinished/1000));
		}

		@Override
		public void onFinish() {
			tv_send_code.setText("获取验证码");
			tv_send_code.setEnabled(true);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed return leaves the user on this screen.
		if(resultCode != Activity.RESULT_OK){return;}
		
		switch (requestCode) {
		//设置密码完成
		case SETTING_PASSWORD_REQUEST_CODE_TAG:
			// Once the password is set, the verification screen is closed too.
			finish();
			break;
		default:
			break;
		}
	}
}
