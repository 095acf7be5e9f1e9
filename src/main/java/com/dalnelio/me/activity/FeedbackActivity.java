/*
 * Sends the text typed in et_remark to the feedback URL as a POST when btn_save is clicked. Text
 * that is empty after trimming is rejected before any request is made. A loading dialog opens when
 * the request starts and is hidden in both callbacks. On success the field is cleared; on a
 * non-success code the server's message is shown and the text is kept.
 */
package com.dalnelio.me.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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

public class FeedbackActivity extends BaseActivity {
    private EditText et_remark;

    @Override
    public void initView() {
        setContentView(R.layout.activity_feedback);
        et_remark = (EditText) findViewById(R.id.et_remark);
    }

    @Override
    public void initData() {
    }

    @Override
    public void fillView() {
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; only btn_save is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_save:
                save();
                break;
        }
    }

    private void save() {
        // Trimmed, so text made only of spaces counts as empty.
        String remark = et_remark.getText().toString().trim();
        if (TextUtils.isEmpty(remark)) {
            UIHelper.toastMessage(mContext, "请输入内容");
            return;
        }

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();
        // The remark is added as a body parameter on top of the shared request parameters.
        params.addBodyParameter("Remark", remark);
        httpUtils.send(HttpRequest.HttpMethod.POST, URLS.COMMON_FEEDBACK, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                UIHelper.showLoading(mContext, "正在提交数据，请稍等...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                UIHelper.hideLoading();
                MessageResult result = MessageResult.parse(info.result);
                // Any code other than SUCCESS shows the server's message and keeps the typed text,
                // so it can be sent again.
                if (result.getCode() != SysStatusCode.SUCCESS) {
                    UIHelper.toastMessage(mContext, result.getMsg());
                    return;
                }
                et_remark.setText("");
                UIHelper.toastMessage(mContext, "您的信息提交成功，我们会尽快处理");
            }

            @Override
            public void onFailure(HttpException e, String s) {
                UIHelper.hideLoading();
                // On transport failure the user sees the generic network message.
                UIHelper.toastMessage(mContext, R.string.network_anomaly);
            }
        });
    }
}
