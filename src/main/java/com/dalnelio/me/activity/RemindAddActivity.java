/*
 * Collects a reminder's content, type, Gregorian date with its lunar counterpart, time and modes,
 * then posts them to the server. On success it stores the reminder locally, broadcasts a refresh
 * for that date and schedules an alarm. The type comes back from RemindTypeActivity through
 * onActivityResult, the date from a platform DatePickerDialog opened in selectDate, and the time
 * from a picker that calls back into onDateSet. save reads date, lunar date and time back from the
 * labels rather than from fields, so the text the pickers wrote is what gets sent and stored.
 */
package com.dalnelio.me.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnelio.database.common.DbHelper;
import com.dalnelio.database.domain.Remind;
import com.dalnelio.database.domain.RemindType;
import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.framework.utils.Lauar;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.RemindAlarmManager;
import com.dalnelio.me.common.SysEnums;
import com.dalnelio.me.common.SysStatusCode;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.model.MessageResult;
import com.dalnelio.me.model.UserModel;
import com.dalnelio.me.view.RadioDialog;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 添加提醒类
 *
 */
public class RemindAddActivity extends BaseActivity implements OnDateSetListener {
	
	private static final String TAG = "RemindAddActivity";
	
	/**
	 * onActivityResult handles only results that carry this request code.
	 */
	private static final int SELECT_REMIND_TYPE_REQUEST_CODE = 1;
	// 提醒内容
	private EditText et_content;
	// 提醒类型
	private RemindType remindType;
	private TextView tv_remind_type;
	// 提醒日期(公历）
	private TextView tv_remind_date;
	// 提醒日期(农历)
	private TextView tv_lunar_calendar;
	// 重复方式
	private TextView tv_repeat_mode;
	private RadioDialog mRepeatModeDialog;
	private String[] mArrayRepeatMode;
	/**
	 * Starts at 0 and is sent and stored as it stands by save.
	 */
	private int repeatMode = 0;
	// 提醒方式
	private TextView tv_remind_mode;
	private RadioDialog mRemindModeDialog;
	private String[] mArrayRemindMode;
	/**
	 * Starts as the one-day mode; fillView writes the same mode's text to tv_remind_mode so that
	 * the label and the value agree.
	 */
	private int remindMode = SysEnums.EnumRemidMode.OneDay.getValue();
	// 提醒时间
	private TextView tv_remind_time;
	private DatePickerDialog dateDialog;
	/**
	 * Last time chosen in the hour/minute picker; it is 0 until the first pick and is passed back
	 * as the picker's starting value.
	 */
	private long millseconds;
	private TimePickerDialog mDialogHourMinute;

	/**
	 * Today's date, refreshed on each selectDate call and used only as the date dialog's initial
	 * selection; the lambda's own parameters shadow these names.
	 */
	private int year;
	private int monthOfYear;
	private int dayOfMonth;

	private UserModel user = MyApplication.getCurrentUser();

	@Override
	public void initView() {
		setContentView(R.layout.activity_remind_add);
		
		tv_remind_type = (TextView) findViewById(R.id.tv_remind_type);
		tv_remind_date = (TextView) findViewById(R.id.tv_remind_date);
		tv_lunar_calendar = (TextView) findViewById(R.id.tv_lunar_calendar);
		tv_repeat_mode = (TextView) findViewById(R.id.tv_repeat_mode);
		tv_remind_mode = (TextView) findViewById(R.id.tv_remind_mode);
		tv_remind_time = (TextView) findViewById(R.id.tv_remind_time);
		
		et_content = (EditText) findViewById(R.id.et_content);
	}

	@Override
	public void initData() {

	}

	@Override
	public void bindListener() {

	}

	@Override
	public void fillView() {
		tv_head_title.setText("添加提醒");
		btn_head_right.setVisibility(View.VISIBLE);
		btn_head_right.setImageResource(R.mipmap.ic_ok);
		
		tv_remind_mode.setText(SysEnums.EnumRemidMode.OneDay.getText());
		
		initRemindDate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_remind_type:
				Bundle bundle = new Bundle();
				// The type screen receives business_code_tag = 1; onActivityResult then expects a
				// RemindType under remind_type_tag with RESULT_OK.
				bundle.putInt("business_code_tag", 1);
				UIHelper.startActivityForResult(mContext, RemindTypeActivity.class, SELECT_REMIND_TYPE_REQUEST_CODE, bundle);
			break;
			case R.id.rl_reminddate:
				selectDate();
			break;
			case R.id.rl_remind_time:
					// A new picker is built on every tap, starting at the last chosen millseconds,
					// with this activity as the callback so that onDateSet receives the pick.
					mDialogHourMinute = new TimePickerDialog.Builder()
	                        		.setCurrentMillseconds(millseconds)
	                                .setThemeColor(getResources().getColor(R.color.app_color))
	                                .setTitleStringId("选择时间")
	                                .setCallBack(this)
	                                .setType(Type.HOURS_MINS)
	                                .build();
					mDialogHourMinute.show(getSupportFragmentManager(), "hour_minute");
				break;
			// The header OK button and btn_save both go through the same validation and save.
			case R.id.btn_head_right:
				save();
			break;
			case R.id.btn_save:
				save();
			break;
		}
	}
	
	private void initRemindDate() {
	}

	// 选择提醒日期
	private void selectDate(){
		// Resets the dialog's starting date to today each time it opens, not to the date picked
		// last.
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		monthOfYear = c.get(Calendar.MONTH);
		dayOfMonth = c.get(Calendar.DAY_OF_MONTH);

		dateDialog = new DatePickerDialog(this,
				(view, year, month, dayOfMonth) -> {
					SimpleDateFormat sdf = new SimpleDateFormat("EEEE");

					// The dialog's month is zero-based and the Date constructor takes year minus
					// 1900, so picking 5 March 2024 arrives as (2024, 2, 5) and becomes new
					// Date(124, 2, 5).
					Date date = new Date(year - 1900, month, dayOfMonth);
					// The label reads the zero-padded date (the day view's key) plus a space and the
					// weekday name, and save() splits on that space.
					tv_remind_date.setText(DateHelper.getYYYYMMDD(date) + " " + sdf.format(date));
					
					// 获取农历
					String strYear = String.valueOf(year);
					// Lauar gets a one-based month, so month 2 from the dialog is passed as "3".
					String strMonth = String.valueOf(month + 1);
					String strDay = String.valueOf(dayOfMonth);
					tv_lunar_calendar.setText(Lauar.getLunar(strYear, strMonth, strDay));
				}, year, monthOfYear, dayOfMonth);

		dateDialog.show();
	}

	@Override
	public void onDateSet(TimePickerDialog timePickerView, long milliseconds) {
		// Only hour and minute are shown; the full milliseconds are kept so the picker can reopen
		// at the same value.
		this.millseconds = milliseconds;
		tv_remind_time.setText(DateHelper.getHHMM(new Date(milliseconds)));
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed return leaves the current type unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		if (requestCode == SELECT_REMIND_TYPE_REQUEST_CODE) {
			// On RESULT_OK a RemindType extra must be present, or getTypeName would throw.
			remindType = ((RemindType) data.getSerializableExtra("remind_type_tag"));
			tv_remind_type.setText(remindType.getTypeName());
		}
	}

	/**
	 * 提交保存提醒数据
	 */
	private void save() {
		final String content = et_content.getText().toString().trim();
		// Only content and type are checked; date and time are sent as whatever their labels
		// currently show.
		if (TextUtils.isEmpty(content)) {
			UIHelper.toastMessage(mContext, "请输入提醒内容");
			return;
		}
		if (remindType == null) {
			UIHelper.toastMessage(mContext, "请选择提醒类型");
			return;
		}

		// Keeps only the part before the first space, so "2024-03-05 <weekday>" is sent as
		// "2024-03-05".
		final String remindDate = tv_remind_date.getText().toString().split(" ")[0];

		final String lunarCalendar = tv_lunar_calendar.getText().toString();

		final String remindTime = tv_remind_time.getText().toString();

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = MyApplication.getRequestParams();
		params.addBodyParameter("TypeId", remindType.getTypeId());
		params.addBodyParameter("TypeName", remindType.getTypeName());
		params.addBodyParameter("Content", content);

		params.addBodyParameter("RemindDate", remindDate);
		params.addBodyParameter("LunarCalendar", lunarCalendar);
		params.addBodyParameter("IsRemind", "true");
		params.addBodyParameter("RepeatMode", repeatMode + "");
		params.addBodyParameter("RemindMode", remindMode + "");
		params.addBodyParameter("RemindTime", remindTime);
		params.addBodyParameter("IsExpire", "false");
		// IsRemind and IsExpire are fixed to true and false here, and the local Remind below
		// repeats the same values.
		httpUtils.send(HttpRequest.HttpMethod.POST, URLS.REMIND_ADD, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				UIHelper.showLoading(mContext, "正在保存数据，请稍等...");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Hidden before parsing, so the indicator is cleared even if parsing throws.
					UIHelper.hideLoading();
					MessageResult messageResult = MessageResult.parse(responseInfo.result);
					if (messageResult.getCode() == SysStatusCode.SUCCESS) {
						UIHelper.toastMessage(mContext, "提醒信息保存成功");
						// 保存到本地数据库并通知刷新
						Remind remind = new Remind();
						// The response's data is used as the reminder id, so the local row and the
						// alarm use the id the server returned.
						remind.setRemindId(messageResult.getData());
						remind.setUserId(user.getUserId());
						remind.setTypeId(remindType.getTypeId());
						remind.setTypeName(remindType.getTypeName());
						remind.setContent(content);
						remind.setRemindDate(remindDate);
						remind.setLunarCalendar(lunarCalendar);
						remind.setIsRemind(true);
						remind.setRepeatMode(repeatMode);
						remind.setRemindMode(remindMode);
						remind.setRemindTime(remindTime);
						remind.setIsExpire(false);

						// Order is: store locally, broadcast a refresh, schedule the alarm, then
						// close the screen.
						DbHelper.saveRemind(remind);

						Intent intent = new Intent();
				        intent.setAction("action_refresh_datedata_tag");				        
				        // The broadcast carries the same date string that was sent to the server.
				        intent.putExtra("remind_alarm_date_tag", remindDate);
				        mContext.sendBroadcast(intent);

				        // 创建提醒时间
				        RemindAlarmManager.addAlarm(mContext, remind);
				        finish();

					} else {
						// A refused save keeps the screen open, so the user can correct it and
						// save again.
						UIHelper.toastMessage(mContext, messageResult.getMsg());
					}
				} catch (Exception e) {
					MyLog.e(TAG, e.getMessage());
					// An exception still closes the screen.
					finish();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.e(TAG, msg);
				// After a network failure the screen stays open with its input, so the user can
				// save again.
				UIHelper.hideLoading();
				UIHelper.toastMessage(mContext, R.string.network_anomaly);

				Log.d("onFailure", msg);
			}
		});
	}
}
