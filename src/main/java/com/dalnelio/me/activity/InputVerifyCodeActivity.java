/*
 * Collects a verification code and returns it to the caller under the "VerifyCode" extra with
 * RESULT_OK.
 */
package com.dalnelio.me.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;

/** 
  * @Description:输入验证码
*/

public class InputVerifyCodeActivity extends BaseActivity {

	//编辑组件-验证码
	private EditText et_verify_code;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_input_verify_code);
		//实例化编辑控件-验证码
		et_verify_code = (EditText) findViewById(R.id.et_verify_code);
	}

	@Override
	public void initData() {
	}

	@Override
	public void fillView() {
		tv_head_title.setText("输入验证码");
	}

	@Override
	public void onClick(View view) {
		String verifyCode = et_verify_code.getText().toString();
		// The length check runs before the view id is read, so a click on any view with fewer than
		// 4 characters entered shows the toast.
		if(TextUtils.isEmpty(verifyCode) || verifyCode.length() < 4){
			UIHelper.toastMessage(mContext, "请正确输入验证码");
			return;
		}
		int viewId = view.getId();
		switch (viewId) {
		//提交验证码
		case R.id.btn_submit:
			Intent data = new Intent();
			data.putExtra("VerifyCode", verifyCode);
			setResult(Activity.RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}
}
