/*
 * Handles a reminder alarm broadcast. It first posts a notification built from the intent's msg
 * extra, which opens MainActivity when tapped. Then, for the signed-in user, it looks through the
 * stored reminds for the one whose id hash equals the intent's id extra. If that remind's repeat
 * mode is monthly or longer, it registers the remind's next alarm through RemindAlarmManager.
 */
package com.dalnelio.me.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalnelio.database.common.DbHelper;
import com.dalnelio.database.domain.Remind;
import com.dalnelio.framework.utils.NotificationHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.activity.MainActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.RemindAlarmManager;
import com.dalnelio.me.common.SysEnums;
import com.dalnelio.me.model.UserModel;

import java.text.MessageFormat;

public class AlarmReceiver extends BroadcastReceiver {

    public AlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        sendRemindNotification(context, intent);
        // A monthly or yearly alarm goes off once; the next one is set from the stored remind.
        UserModel user = MyApplication.getCurrentUser();
        // With no current user, only the notification is shown and nothing is rescheduled.
        if (user != null) {
            for (Remind remind : DbHelper.getReminds(user.getUserId())) {
                // A missing id extra reads as 0, and each remind that passes both tests gets an
                // alarm added.
                if (remind.getRemindId().hashCode() == intent.getIntExtra("id", 0)
                        && remind.getRepeatMode() >= SysEnums.EnumRemindRepeatMode.Month.getValue()) {
                    RemindAlarmManager.addAlarm(context, remind);
                }
            }
        }
    }

    private void sendRemindNotification(Context context, Intent intent) {

        String msg = intent.getStringExtra("msg");

        String notifyText = MessageFormat.format(
                "【提醒】{0}",
                msg
                );
        Intent it = new Intent();
        it.setClass(context, MainActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A request code taken from the clock keeps each notification's PendingIntent distinct, so
        // a newer alarm does not reuse an earlier one.
        PendingIntent pi = PendingIntent.getActivity(context,
                (int) System.currentTimeMillis()
                , it,
                PendingIntent.FLAG_ONE_SHOT);

        it.setClass(context, MainActivity.class);

        int remindTipsId = NotificationHelper.getIdentifier("remind_tips");
        NotificationHelper.showNotification(
                context,
                context.getString(R.string.app_name),
                notifyText,
                pi,
                remindTipsId);


    }
}
