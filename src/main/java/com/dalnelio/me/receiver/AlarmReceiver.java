package com.dalnelio.me.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalnelio.framework.utils.NotificationHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.activity.MainActivity;

import java.text.MessageFormat;

public class AlarmReceiver extends BroadcastReceiver {

    public AlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        sendRemindNotification(context, intent);
    }

    private void sendRemindNotification(Context context, Intent intent) {

        String msg = intent.getStringExtra("msg");

        // A missing "msg" extra is formatted as the text "null".
        String notifyText = MessageFormat.format(
                "【提醒】{0}",
                msg
                );
        Intent it = new Intent();
        it.setClass(context, MainActivity.class);
        // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP brings an
        // existing MainActivity forward.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code comes from the current time, so each alarm gets its own PendingIntent
        // instead of replacing an earlier one; FLAG_ONE_SHOT lets it fire only once.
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
