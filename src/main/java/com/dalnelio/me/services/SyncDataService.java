/*
 * Runs background data syncs on request. Each start command spawns a SyncDataThread that reads the
 * integer sync flag from the intent, calls the matching SyncData steps in sequence and then stops
 * the service. The service cannot be bound and is not restarted after the system kills it.
 */
package com.dalnelio.me.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.me.common.SyncData;
import com.dalnelio.me.common.SysEnums;

public class SyncDataService extends Service {

    private static final String TAG = SyncDataService.class.getSimpleName();
    public static final String SYNC_DATA_SERVICE_FLAG = "sync_data_service_flag";

    private class SyncDataThread extends Thread {

        private Intent intent;

        public SyncDataThread(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            try {
                // The flag defaults to 0 when absent, and a value equal to none of the four enum
                // values runs no sync.
                int syncFlag = intent.getIntExtra(SYNC_DATA_SERVICE_FLAG, 0);
                if (syncFlag == SysEnums.EnumSyncData.Contacts.getValue()) {

                    SyncData.syncContacts();
                }
                if (syncFlag == SysEnums.EnumSyncData.BaseData.getValue()) {
                    SyncData.syncBaseData();
                }

                if (syncFlag == SysEnums.EnumSyncData.ContactsAndBaseData.getValue()) {

                    // Base data is synced before contacts in both combined modes.
                    SyncData.syncBaseData();
                    SyncData.syncContacts();
                }
                if (syncFlag == SysEnums.EnumSyncData.All.getValue()) {

                    SyncData.syncBaseData();
                    SyncData.syncContacts();
                    SyncData.syncDateData();
                    SyncData.syncRemind();
                }

            } catch (Exception e) {
                // An exception skips the remaining steps of this run; it is only logged, and the
                // service still stops below.
                MyLog.e(TAG, e.getMessage());
            }
            // The requests above run on their own; the service has nothing left to do.
            stopSelf();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        new SyncDataThread(intent).start();

        return START_NOT_STICKY;
    }


    public SyncDataService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
