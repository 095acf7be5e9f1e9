/*
 * Lets the user change or delete one existing reminder that the launching Intent passes in.
 * initData reads that Remind and prepares the repeat-mode and remind-mode dialogs, the picker time
 * and the current type, and fillView then copies the record into the views, so fillView needs
 * initData's arrays. Pickers and dialogs write the user's choices back into the fields repeatMode,
 * remindMode, millseconds and remindType, and into the text views. save reads the values back out
 * of those views and posts them; only on a success code does it update the local database,
 * broadcast a refresh for the date, schedule the alarm and close. delete asks for confirmation and
 * posts to a URL that ends with the reminder id; on success it removes the local row, cancels the
 * alarm and broadcasts the same refresh.
 */
package com.dalnelio.me.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnelio.database.common.DbHelper;
import com.dalnelio.database.domain.Remind;
import com.dalnelio.database.domain.RemindType;
import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.bizs.LunarCalendar;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.RemindAlarmManager;
import com.dalnelio.me.common.SysEnums;
import com.dalnelio.me.common.SysStatusCode;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.model.MessageResult;
import com.dalnelio.me.model.UserModel;
import com.dalnelio.me.slide.SlideDateTimeListener;
import com.dalnelio.me.slide.SlideDateTimePicker;
import com.dalnelio.me.view.DoubleButtonDialog;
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
import com.rey.material.app.SimpleDialog;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 编辑提醒
 */
public class RemindEditActivity extends BaseActivity implements OnDateSetListener
{

	private static final String TAG = RemindEditActivity.class.getSimpleName();

	/**
	 * Intent extra key for the Remind being edited; the caller must supply it, because initData
	 * dereferences the result directly.
	 */
	public static final String REMIND_MODEL_TAG = "remind_model_tag";
	/**
	 * Matched in onActivityResult to pick up the type chosen in RemindTypeActivity.
	 */
	private static final int SELECT_REMIND_TYPE_REQUEST_CODE = 1;

	private EditText et_content; // 内容

	private TextView tv_remind_type; // 类型
	private TextView tv_remind_date; // 日期
	private TextView tv_lunar_calendar; // 农历
	private TextView tv_repeat_mode; // 重复
	private TextView tv_remind_mode; // 提醒方式
	private TextView tv_remind_time; // 时间

	private RadioDialog mRepeatModeDialog, mRemindModeDialog;
	private String[] mArrayRepeatMode, mArrayRemindMode;
	private TimePickerDialog mDialogHourMinute;

	private RemindType remindType;

	private Remind model = null;

	/**
	 * Both hold dialog positions, which double as the stored mode values; initData replaces these
	 * defaults with the model's values.
	 */
	private int repeatMode = 0;
	private int remindMode = SysEnums.EnumRemidMode.OneDay.getValue();

	/**
	 * Today's date carrying the reminder's hour and minute; only the hour and minute matter, as
	 * the time picker's starting point.
	 */
	private long millseconds;
	private UserModel user = MyApplication.getCurrentUser();

	@Override
	public void initView()
	{
		setContentView(R.layout.activity_remind_edit);
		
		tv_remind_type = (TextView) findViewById(R.id.tv_remind_type);
		tv_remind_date = (TextView) findViewById(R.id.tv_remind_date);
		tv_lunar_calendar = (TextView) findViewById(R.id.tv_lunar_calendar);
		tv_repeat_mode = (TextView) findViewById(R.id.tv_repeat_mode);
		tv_remind_mode = (TextView) findViewById(R.id.tv_remind_mode);
		tv_remind_time = (TextView) findViewById(R.id.tv_remind_time);
		
		
		et_content = (EditText) findViewById(R.id.et_content);
	}
	
	

	@Override
	public void initData()
	{
		model = (Remind) getIntent().getSerializableExtra(REMIND_MODEL_TAG);

		// fillView and the dialogs use these values as array indexes, so the repeat mode must be 0
		// to 4 and the remind mode 0 to 3.
		repeatMode = model.getRepeatMode();
		remindMode = model.getRemindMode();

		mArrayRepeatMode = new String[]
		{
				SysEnums.EnumRemindRepeatMode.No.getText(),
				SysEnums.EnumRemindRepeatMode.Day.getText(),
				SysEnums.EnumRemindRepeatMode.Week.getText(),
				SysEnums.EnumRemindRepeatMode.Month.getText(),
				SysEnums.EnumRemindRepeatMode.Year.getText() };
		// 重复模式对话框
		mRepeatModeDialog = new RadioDialog(mContext, "");
		mRepeatModeDialog.setData(mArrayRepeatMode, repeatMode);

		// 提醒方式对话框
		mArrayRemindMode = new String[]
		{ SysEnums.EnumRemidMode.No.getText(), SysEnums.EnumRemidMode.OneDay.getText(),
				SysEnums.EnumRemidMode.TwoDay.getText(),
				SysEnums.EnumRemidMode.OnWeek.getText() };
		mRemindModeDialog = new RadioDialog(mContext, "");
		mRemindModeDialog.setData(mArrayRemindMode, remindMode);

		// Expects "HH:mm", so "08:30" gives hours 8 and minute 30; text without a colon or with
		// non-digits throws here.
		String[] temps = model.getRemindTime().split(":");
		int hours = Integer.parseInt(temps[0]);
		int minute = Integer.parseInt(temps[1]);
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hours);
		c.set(Calendar.MINUTE, minute);
		millseconds = c.getTimeInMillis();
		tv_remind_time.setText(DateHelper.getHHMM(new Date(c
				.getTimeInMillis())));

		// Rebuilt from the record so that save passes its type check and sends the current type
		// even when the user never opens the type picker.
		remindType = new RemindType();
		remindType.setTypeId(model.getTypeId());
		remindType.setTypeName(model.getTypeName());

	}

	@Override
	public void fillView()
	{
		tv_head_title.setText("修改提醒");
		tv_head_right.setVisibility(View.VISIBLE);
		tv_head_right.setText("删除");

		et_content.setText(model.getContent());
		tv_remind_date.setText(model.getRemindDate());
		tv_lunar_calendar.setText(model.getLunarCalendar());
		tv_remind_time.setText(model.getRemindTime());
		// The stored mode numbers index the label arrays built in initData, so the label order has
		// to match the enum values.
		tv_remind_mode.setText(mArrayRemindMode[model.getRemindMode()]);
		tv_repeat_mode.setText(mArrayRepeatMode[model.getRepeatMode()]);
		tv_remind_type.setText(model.getTypeName());

		// Puts the cursor after the existing text; the content must be non-null for length() to
		// work.
		et_content.setSelection(model.getContent().length());
	}

	@Override
	public void bindListener()
	{
		mRepeatModeDialog
				.setActionClickListener(new RadioDialog.OnRadioDialogClickListener()
				{

					@Override
					public void onLeftClick(SimpleDialog dialog)
					{

						// Cancel only closes, keeping the previous repeat mode and label.
						dialog.hide();
					}

					@Override
					public void onRightClick(SimpleDialog dialog, String item,
							int position)
					{
						dialog.hide();
						// The position is kept as the new repeat mode and is sent by save as a
						// number string.
						repeatMode = position;
						tv_repeat_mode.setText(item);
					}
				});

		mRemindModeDialog
				.setActionClickListener(new RadioDialog.OnRadioDialogClickListener()
				{

					@Override
					public void onLeftClick(SimpleDialog dialog)
					{
						dialog.hide();
					}

					@Override
					public void onRightClick(SimpleDialog dialog, String item,
							int position)
					{

						dialog.hide();
						// Same scheme as the repeat dialog: position becomes the mode value sent
						// on save.
						remindMode = position;
						tv_remind_mode.setText(item);
					}
				});

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_save: // 保存
			save();
			break;
		case R.id.tv_head_right: // 删除
			delete();
			break;
		case R.id.rl_remind_type:
			// 选择类型
			Bundle args = new Bundle();
			args.putInt("business_code_tag", 1);

			// The chosen type comes back through onActivityResult under
			// SELECT_REMIND_TYPE_REQUEST_CODE.
			UIHelper.startActivityForResult(mContext, RemindTypeActivity.class,
					SELECT_REMIND_TYPE_REQUEST_CODE, args);
			break;
		case R.id.rl_reminddate: // 提醒日期
			selectDate();
			break;
		case R.id.rl_repeatmode: // 重复
			mRepeatModeDialog.show();
			break;
		case R.id.rl_remindmode: // 提醒方式
			mRemindModeDialog.show();
			break;

		case R.id.rl_remind_time:
			// A fresh picker is built on every click, starting from the last chosen time, and
			// reports back to onDateSet on this activity.
			mDialogHourMinute = new TimePickerDialog.Builder()
					.setCurrentMillseconds(millseconds)
					.setThemeColor(getResources().getColor(R.color.app_color))
					.setTitleStringId("选择时间").setCallBack(this)
					.setType(Type.HOURS_MINS).build();
			mDialogHourMinute.show(getSupportFragmentManager(), "hour_minute");
			break;
		default:
			break;
		}
	}

	private void selectDate()
	{
		// Starts from now unless the date view has text; in that case only the part before the
		// first space is parsed, dropping the weekday that onDateTimeSet appends.
		Date d = new Date();
		String date = tv_remind_date.getText().toString().trim();
		if (!TextUtils.isEmpty(date))
		{
			d = DateHelper.stringToDate(date.split(" ")[0]);
		}

		new SlideDateTimePicker.Builder(getSupportFragmentManager())
				.setListener(new SlideDateTimeListener()
				{

					@Override
					public void onDateTimeSet(Date date)
					{
						String sDate = DateHelper.getYYYYMMDD(date);
						String week = DateHelper.getWeekOfDate(date);

						// Shown as date, space, weekday; save splits on the space to send only the
						// date.
						tv_remind_date.setText(MessageFormat.format(
								"{0} {1}", sDate, week));
						LunarCalendar c = new LunarCalendar(date);
						
						// The lunar text is recomputed from the same Date, so it always follows
						// the chosen solar date and is sent as shown.
						tv_lunar_calendar.setText(c.toString());
					}
				}).setInitialDate(d).build().show();
	}

	@Override
	public void onDateSet(TimePickerDialog timePickerView, long millseconds)
	{
		// Only the hour and minute are shown and later saved, because save reads the text view
		// rather than this value.
		this.millseconds = millseconds;
		tv_remind_time.setText(DateHelper.getHHMM(new Date(millseconds)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the current type and label unchanged.
		if (resultCode != Activity.RESULT_OK)
		{
			return;
		}
		switch (requestCode)
		{
		case SELECT_REMIND_TYPE_REQUEST_CODE:
			remindType = (RemindType) data
					.getSerializableExtra("remind_type_tag");
			tv_remind_type.setText(remindType.getTypeName());
			break;

		default:
			break;
		}
	}

	private void save()
	{
		String content = et_content.getText().toString().trim();
		// Content is trimmed first, so input made only of spaces is rejected too.
		if (TextUtils.isEmpty(content))
		{
			UIHelper.toastMessage(mContext, "请输入提醒内容");
			return;
		}
		if (remindType == null)
		{
			UIHelper.toastMessage(mContext, "请选择提醒类型");
			return;
		}

		// Values are read from the views, so whatever the pickers last wrote is what gets saved.
		String remindDate = tv_remind_date.getText().toString()
				.split(" ")[0];
		String lunarCalendar = tv_lunar_calendar.getText().toString();
		String remindTime = tv_remind_time.getText().toString();

		HttpUtils http = new HttpUtils();
		RequestParams params = MyApplication.getRequestParams();

		params.addBodyParameter("RemindId", model.getRemindId());
		params.addBodyParameter("TypeId", remindType.getTypeId());
		params.addBodyParameter("TypeName", remindType.getTypeName());
		params.addBodyParameter("Content", content);
		params.addBodyParameter("RemindDate", remindDate);
		params.addBodyParameter("LunarCalendar", lunarCalendar);
		// Saving always re-enables the reminder and clears expiry, and the success path mirrors
		// this in the local model.
		params.addBodyParameter("IsRemind", "true");
		params.addBodyParameter("RepeatMode", "" + repeatMode);
		params.addBodyParameter("RemindMode", "" + remindMode);
		params.addBodyParameter("RemindTime", remindTime);
		params.addBodyParameter("IsExpire", "false");

		http.send(HttpRequest.HttpMethod.POST, URLS.REMIND_EDIT, params,
				new RequestCallBack<String>()
				{
					@Override
					public void onStart()
					{
						super.onStart();
						// The loading indicator shown here is hidden at the start of onSuccess or
						// in onFailure.
						UIHelper.showLoading(mContext, "正在保存数据，请稍等...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						try
						{
							UIHelper.hideLoading();
							MessageResult result = MessageResult.parse(responseInfo.result);
							if (result.getCode() == SysStatusCode.SUCCESS)
							{
								UIHelper.toastMessage(mContext, "提醒信息保存成功");
								// 保存成功
								model.setTypeId(remindType.getTypeId());
								model.setTypeName(remindType.getTypeName());
								model.setContent(content);
								model.setRemindDate(remindDate);
								model.setLunarCalendar(lunarCalendar);
								model.setIsRemind(true);
								model.setRepeatMode(repeatMode);
								model.setRemindMode(remindMode);
								model.setRemindTime(remindTime);
								model.setIsExpire(false);

								// The database row is updated before the alarm is set, and
								// addAlarm receives the updated model.
								DbHelper.updateRemind(model);

								Intent i = new Intent();
								// Listeners refresh the day given by the new reminder date.
								i.setAction("action_refresh_datedata_tag");
								i.putExtra(
										"remind_alarm_date_tag",
										remindDate);

								mContext.sendBroadcast(i);

								RemindAlarmManager.addAlarm(mContext, model);
								finish();
							} else
							{
								// A refused save keeps the screen and the edits, so the user can
								// correct them and save again.
								UIHelper.toastMessage(mContext, result.getMsg());
							}

						} catch (Exception e)
						{
							MyLog.e(TAG, e.getMessage());
							// A parse error still closes the screen.
							finish();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						// On a network failure the screen stays open with the edits kept.
						MyLog.e(TAG, msg);
						UIHelper.hideLoading();
						UIHelper.toastMessage(mContext,
								R.string.network_anomaly);
					}
				});
	}

	private void delete()
	{
		new DoubleButtonDialog(mContext,
				"确定删除当前提醒?",
				new DoubleButtonDialog.OnButtonListener()
				{

					@Override
					public void onRightListener(Dialog dia)
					{
						dia.dismiss();
						// Builds the delete URL as REMIND_DELETE, a slash, then the reminder id.
						String apiUrl = MessageFormat.format("{0}/{1}",
								URLS.REMIND_DELETE, model.getRemindId());

						HttpUtils http = new HttpUtils();
						RequestParams params = MyApplication.getRequestParams();

						http.send(HttpRequest.HttpMethod.POST, apiUrl, params,
								new RequestCallBack<String>()
								{
									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo)
									{
										MessageResult result = MessageResult
												.parse(responseInfo.result);
										// A refused delete shows the server's message and leaves
										// the local row, the alarm and the screen untouched.
										if (result.getCode() != SysStatusCode.SUCCESS)
										{
											UIHelper.toastMessage(mContext,
													result.getMsg());
											return;
										}

										UIHelper.toastMessage(mContext,
												"当前提醒删除成功");
										DbHelper.deleteRemind(model
												.getRemindId());
										// The alarm key is the hashCode of the id string.
										RemindAlarmManager.cancelAlarm(mContext,
												model.getRemindId().hashCode());
										Intent i = new Intent();
										i.setAction("action_refresh_datedata_tag");
										// Uses the saved date of the record, not any unsaved edit
										// on screen, so listeners refresh the day the reminder was
										// actually on.
										i.putExtra(
												"remind_alarm_date_tag",
												model.getRemindDate());

										mContext.sendBroadcast(i);
										finish();
									}

									@Override
									public void onFailure(HttpException e,
											String msg)
									{
										UIHelper.toastMessage(mContext,
												R.string.network_anomaly);
									}
								});

					}

					@Override
					public void onLeftListener(Dialog dia)
					{
						// Cancel only closes the dialog, and nothing is sent.
						dia.dismiss();
					}
				}).onShow();
	}
}
