/*
 * Shows a day's almanac: the inflated view_almanac layout holds a lunar-date line and the yi and
 * ji texts. Visibility follows the user's Almanac setting, which onRefresh re-reads from DbHelper
 * and caches in almanacValue. setAlmanac sends a GET with the date to SysConstant.ALMANAC_URL and,
 * on success, fills yi and ji from the parsed result, passes it to the listener and computes the
 * lunar date locally. Call onRefresh after the setting changes, because setAlmanac checks only the
 * cached value.
 */
package com.dalnelio.me.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelio.database.common.DbHelper;
import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.me.R;
import com.dalnelio.me.bizs.LunarCalendar;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.SysConstant;
import com.dalnelio.me.common.SysEnums;
import com.dalnelio.me.model.AlmanacModel;
import com.dalnelio.me.model.AlmanacResultModel;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class AlmanacView extends LinearLayout {

    private static final String TAG =  AlmanacView.class.getSimpleName();

    private TextView tv_lunar_calendar;
    private TextView tv_yi;
    private TextView tv_ji;
    private Context mContext;
    private OnAlmanacListener listener;
    private int almanacValue;

    public AlmanacView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public AlmanacView(Context context, AttributeSet attrs) {
        super(context, attrs,0);
        this.mContext = context;
        initView();
    }

    public AlmanacView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle , 0);
        this.mContext = context;
        initView();
    }


    private void initView() {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_almanac, null);
        // Inflating with a null parent drops the layout root's own parameters, so wrap-content
        // sizes with weight 1 are set here.
        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
        addView(view);

        tv_lunar_calendar = (TextView) view.findViewById(R.id.tv_lunar_calendar);
        tv_yi = (TextView) view.findViewById(R.id.tv_yi);
        tv_ji = (TextView) view.findViewById(R.id.tv_ji);

        almanacValue = DbHelper
                .getUserSetting(SysEnums.EnumSettingKeys.Almanac.getValue(), 0)
                .getValue();
        onRefresh();
    }

    public void onRefresh() {
        almanacValue = DbHelper
                .getUserSetting(SysEnums.EnumSettingKeys.Almanac.getValue(), 0)
                .getValue();
        if (almanacValue == SysEnums.EnumYesNo.YES.getValue()) {
            this.setVisibility(VISIBLE);
        } else {
            this.setVisibility(GONE);
        }
    }


    public void setAlmanac(final String date) {
        // With the almanac turned off, no request is sent and the texts keep their previous
        // contents.
        if (almanacValue != SysEnums.EnumYesNo.YES.getValue()) {
            return;
        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();
        params.getHeaders().remove("Hn-Sign");
        // The same date string is also handed to DateHelper.stringToDate below for the lunar line.
        params.addQueryStringParameter("date", date);
        params.addQueryStringParameter("key", "YOUR_JUHE_API_KEY");

        httpUtils.send(HttpRequest.HttpMethod.GET,
                SysConstant.ALMANAC_URL, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        AlmanacResultModel almanacResult =
                                AlmanacResultModel.parse(responseInfo.result);

                        // A nonzero error_code skips the yi, ji and listener updates but still
                        // sets the lunar line below.
                        if (almanacResult.getError_code() == 0) {
                            AlmanacModel dto = almanacResult.getResult();
                            // A null result returns early, so the lunar line is not updated in
                            // that case either.
                            if (dto == null) {
                                return;
                            }
                            tv_yi.setText(dto.getYi());
                            tv_ji.setText(dto.getJi());
                            if (listener != null) {
                                listener.success(dto);
                            }
                        }

                        //阴历
                        LunarCalendar lc = new LunarCalendar(DateHelper.stringToDate(date));
                        // The lunar text is computed on the device from the requested date, not
                        // from the response.
                        tv_lunar_calendar.setText(lc.toString());
                    }


                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Failures are only logged; the view keeps whatever it showed before, and
                        // the listener is not called.
                        MyLog.e(TAG, s);
                    }
                });

    }

    public void setListener(OnAlmanacListener listener) {
        this.listener = listener;
    }


    /**
     * Implemented by callers that need the almanac result after it is displayed; it is called only
     * when error_code is 0 and a result is present.
     */
    public interface OnAlmanacListener {
        void success(AlmanacModel dto);
    }
}
