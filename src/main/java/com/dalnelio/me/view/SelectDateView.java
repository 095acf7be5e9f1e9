/*
 * Shows one selected day as a header with its date and weekday, and below it a list of that day's
 * entries from two sources: reminders read from a local database on a background thread, and
 * ceremony records fetched over HTTP. setSelectDate clears the list, stores the date and starts
 * both loads. Each load wraps its records in CalendarDataModel, packs them into a Bundle under
 * DATE_DATA_TAG, and posts a Message whose obj is the Date it was loaded for. handleMessage
 * appends only the batches whose Date is still current, in whichever order the two sources finish.
 */
package com.dalnelio.me.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnelio.database.common.DbHelper;
import com.dalnelio.database.domain.Remind;
import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.activity.RemindEditActivity;
import com.dalnelio.me.activity.WithCeremonyAddActivity;
import com.dalnelio.me.activity.WithCeremonyEditActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.SysEnums;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.model.CalendarDataModel;
import com.dalnelio.me.model.UserModel;
import com.dalnelio.me.model.WithDataModel;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements Handler.Callback so that mHandler hands both loaders' results to this view's own
 * handleMessage.
 */
public class SelectDateView extends LinearLayout implements Handler.Callback {

    private static final String TAG = "SelectDateView";
    /**
     * Bundle key shared by both loaders and handleMessage; all three must use the same key.
     */
    private static final String DATE_DATA_TAG = "date_data_tag";

    private Context mContext;
    private Handler mHandler;
    private TextView tv_day;
    private TextView tv_week;
    private LinearLayout ll_add;
    /**
     * The exact Date instance passed to setSelectDate; handleMessage compares against it by
     * reference to tell current results from stale ones.
     */
    private Date currentDate;
    private LayoutInflater mLayoutInflater;
    private LinearLayout ll_date_data;
    /**
     * Snapshot of MyApplication.user taken in each setSelectDate call; when it is null, nothing is
     * loaded.
     */
    private UserModel user;

    public SelectDateView(Context context) {
        this(context, null);
    }

    public SelectDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // The Handler binds to the Looper of the thread that builds the view, so messages from the
        // network callback and the database thread are handled there.
        this.mHandler = new Handler(this);
        initView();
    }


    private void initView() {
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the layout params are set explicitly on the next line,
        // with weight 1.0.
        View view = this.mLayoutInflater.inflate(R.layout.view_select_date, null);
        view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
        this.addView(view);
        this.tv_day = findViewById(R.id.tv_day);
        this.tv_week = findViewById(R.id.tv_week);
        this.ll_add = findViewById(R.id.ll_add);
        this.ll_date_data = findViewById(R.id.ll_date_data);
        // Opens the add screen for the shown day; the cast requires the view to have been built
        // with an Activity context, otherwise a ClassCastException is thrown.
        this.ll_add.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("with_with_date_tag", DateHelper.getYYYYMMDD(this.currentDate));
            UIHelper.startActivity((Activity) mContext, WithCeremonyAddActivity.class, bundle);
        });
    }

    public void setSelectDate(Date selectDate) {
        try {
            // Old rows are removed first; results still in flight for the previous date are then
            // dropped in handleMessage.
            this.ll_date_data.removeAllViews();
            this.user = MyApplication.user;
            this.currentDate = selectDate;
            this.tv_day.setText(DateHelper.getMMDD(selectDate));
            this.tv_week.setText(DateHelper.getWeekOfDate(selectDate));

            // Without a user, the header still shows the new date, but no entries are loaded.
            if (user == null)
                return;

            getRemind();
            getWithCeremony();
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage());
        }
    }

    public void getWithCeremony() {
        // The requested date is captured so the response is tagged with it even if currentDate
        // changes before the reply arrives.
        Date date = this.currentDate;
        String url = MessageFormat.format("{0}?withDate={1}",
                URLS.WITH_CEREMONY,
                DateHelper.getYYYYMMDD(this.currentDate));
        HttpUtils httpUtils = new HttpUtils();
        // A cache expiry of zero keeps xUtils from serving this GET from its response cache, so
        // each date change asks the server again.
        httpUtils.configCurrentHttpCacheExpiry(0);
        RequestParams params = MyApplication.getRequestParams();

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    List<WithDataModel> recordList = JSON.parseArray(responseInfo.result, WithDataModel.class);
                    // A null or empty result sends no message, so nothing is added for this
                    // source.
                    if (recordList == null || recordList.size() == 0)
                        return;

                    List<CalendarDataModel> calDataList = new ArrayList<>();
                    for (WithDataModel record : recordList) {
                        calDataList.add(new CalendarDataModel(record));
                    }
                    Bundle b = new Bundle();
                    // The cast holds because ArrayList is Serializable.
                    b.putSerializable(DATE_DATA_TAG, (Serializable) calDataList);
                    Message msg = Message.obtain();
                    msg.obj = date;
                    msg.setData(b);
                    mHandler.sendMessage(msg);

                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Failures are only logged; reminders from the other source are still shown.
                MyLog.e(TAG, s);
            }
        });
    }

    private void getRemind() {
        // The database read runs off the UI thread, for the date and user current when the
        // thread is started.
        Date date = currentDate;
        UserModel user = this.user;
        new Thread(() -> {
            // Reads reminds by user id and the day formatted as YYYYMMDD; the user is known to be
            // non-null because setSelectDate returns early otherwise.
            List<Remind> recordList = DbHelper.getReminds(user.getUserId(), DateHelper.getYYYYMMDD(date));
            List<CalendarDataModel> calDataList = new ArrayList<>();
            // As with the network load, an empty result posts no message.
            if (recordList != null && recordList.size() > 0) {
                for (Remind model : recordList) {
                    calDataList.add(new CalendarDataModel(model));
                }
                Bundle b = new Bundle();
                b.putSerializable(DATE_DATA_TAG, (Serializable) calDataList);
                Message msg = Message.obtain();
                msg.obj = date;
                msg.setData(b);
                // Sent from the worker thread; the Handler runs handleMessage on its own Looper,
                // so the views are only touched there.
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Each row is inserted at index 0, so a batch [A, B, C] shows as C, B, A, above any rows from
     * a batch that arrived earlier.
     */
    private void addDataToView(List<CalendarDataModel> calDataList) {
        try {
            for (CalendarDataModel model : calDataList) {
                View view = this.mLayoutInflater.inflate(R.layout.item_calendar_data, null);
                TextView tv_data_title = view.findViewById(R.id.tv_data_title);
                tv_data_title.setText(model.getDataTitle());
                TextView tv_data_type = view.findViewById(R.id.tv_data_type);
                tv_data_type.setText(model.getDataType().getText());
                TextView tv_data_remark = view.findViewById(R.id.tv_data_remark);
                tv_data_remark.setText(model.getDataRemark());
                this.ll_date_data.addView(view, 0);
                view.setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    // getDataExtend is cast according to the entry type: With holds a
                    // WithDataModel and Remind holds a Remind; entries of any other type do
                    // nothing on click.
                    if (model.getDataType() == SysEnums.EnumCalendarDataType.With) {
                        WithDataModel withDataModel = (WithDataModel) model.getDataExtend();
                        bundle.putSerializable("with", withDataModel);
                        UIHelper.startActivity((Activity) mContext, WithCeremonyEditActivity.class, bundle);
                    }
                    if (model.getDataType() == SysEnums.EnumCalendarDataType.Remind) {
                        Remind remind = (Remind) model.getDataExtend();
                        bundle.putSerializable("remind_model_tag", remind);
                        UIHelper.startActivity((Activity) mContext, RemindEditActivity.class, bundle);
                    }

                });
            }
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage());
        }
    }


    /**
     * The stale check compares references, so a new Date for the same day still drops older
     * results. Returning false lets the Handler's own handleMessage run too, which does nothing
     * for a plain Handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // A list loaded for a date that is no longer the selected one is dropped.
        if (msg.obj != currentDate)
            return false;
        Bundle b = msg.getData();
        // Unchecked cast; both senders store a List of CalendarDataModel under this key.
        List<CalendarDataModel> calDataList = (List<CalendarDataModel>) b.getSerializable(DATE_DATA_TAG);
        addDataToView(calDataList);
        return false;
    }
}
