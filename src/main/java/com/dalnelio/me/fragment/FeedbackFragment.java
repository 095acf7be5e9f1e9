/*
 * Shows one text box and a save button, and sends the trimmed text to the feedback endpoint as a
 * POST body parameter named Remark. The request starts from the shared parameters that
 * MyApplication provides. The callback shows a loading dialog when the request starts and hides it
 * on both success and failure. A reply whose code is not SysStatusCode.SUCCESS shows the server's
 * message. A successful reply clears the box and confirms with a toast.
 */
package com.dalnelio.me.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.common.SysStatusCode;
import com.dalnelio.me.model.MessageResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class FeedbackFragment extends Fragment{
    /**
     * This field is assigned in onCreateView, so save can only run after the view has been
     * created.
     */
    private EditText et_remark;

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        et_remark = (EditText)view.findViewById(R.id.et_remark);
        Button btn_save = (Button)view.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(v -> save());
        return view;
    }

    private void save(){
        // Trimming first means input made only of whitespace is rejected the same way as empty
        // input.
        String remark = et_remark.getText().toString().trim();
        if (TextUtils.isEmpty(remark)) {
            UIHelper.toastMessage(getActivity(), "请输入内容");
            return;
        }

        HttpUtils httpUtils = new HttpUtils();
        // Shared parameters from MyApplication come first, and the remark is added to them as a
        // body field.
        RequestParams params = MyApplication.getRequestParams();
        params.addBodyParameter("Remark", remark);

        httpUtils.send(HttpRequest.HttpMethod.POST, URLS.COMMON_FEEDBACK,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        UIHelper.showLoading(getActivity(), "正在提交数据，请稍等...");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        UIHelper.hideLoading();
                        // The server's code decides the outcome, so an HTTP success can still end
                        // in an error toast.
                        MessageResult result = MessageResult.parse(responseInfo.result);
                        if (result.getCode() != SysStatusCode.SUCCESS) {
                            UIHelper.toastMessage(getActivity(), result.getMsg());
                            return;
                        }

                        // The box is cleared only after a confirmed success, so failed text stays
                        // there to be sent again.
                        et_remark.setText("");
                        UIHelper.toastMessage(getActivity(), "您的信息提交成功，我们会尽快处理");

                    }


                    @Override
                    public void onFailure(HttpException e, String s) {
                        UIHelper.hideLoading();
                        // Transport errors show a fixed network message instead of the exception
                        // text.
                        UIHelper.toastMessage(getActivity(), R.string.network_anomaly);
                    }
                });
    }
}
