/*
 * Pulls the signed-in user's contacts, base data, calendar marks and reminds from the server and
 * stores them locally. Each method captures the cached user and sends an asynchronous GET with the
 * shared request parameters. The response is parsed in onSuccess and saved through DbHelper under
 * that user's id. Date data and remind syncs then broadcast ACTION_REFRESH_DATE_DATA_TAG, and the
 * remind sync also schedules alarms. Any parse or save exception, and any HTTP failure, is only
 * logged, with nothing retried.
 */
package com.dalnelio.me.common;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.dalnelio.database.common.DbHelper;
import com.dalnelio.database.domain.Contacts;
import com.dalnelio.database.domain.DateData;
import com.dalnelio.database.domain.Remind;
import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.me.model.BaseDataModel;
import com.dalnelio.me.model.MessageResult;
import com.dalnelio.me.model.UserModel;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/**
 * 数据同步
 *
 */
public class SyncData {

    private static final String TAG = SyncData.class.getSimpleName();

    /**
     * 同步通讯录
     */
    public static void syncContacts() {
        // The user is read before the request, so the result is saved under the user who started
        // the sync. A null user throws inside onSuccess's try and is only logged.
        final UserModel user = MyApplication.getCacheUser();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();
        // The request is asynchronous, so this method returns before any response arrives in the
        // callbacks.
        httpUtils.send(HttpRequest.HttpMethod.GET, URLS.FRIENDS_CONTACTS, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    List<Contacts> contacts = JSON.parseArray(responseInfo.result, Contacts.class);
                    // The user was captured before sending. A body that fails to parse throws
                    // into the catch, and nothing is saved.
                    DbHelper.saveContacts(user.getUserId(), contacts);
                } catch (Exception ex) {
                    MyLog.e(TAG, ex.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On an HTTP failure only the message is logged, and nothing is saved.
                MyLog.e(TAG, s);
            }
        });
    }

    /**
     * 同步基础数据
     */
    public static void syncBaseData() {
        final UserModel user = MyApplication.getCacheUser();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();
        // Sets the cache expiry for this HttpUtils to zero, which syncContacts does not do.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, URLS.COMMON_BASEDATA, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    MessageResult messageResult = MessageResult.parse(responseInfo.result);
                    // The body is an envelope. Only code SUCCESS (0) leads to parsing its data,
                    // and a null parse result saves nothing.
                    if (messageResult.getCode() == SysStatusCode.SUCCESS) {
                        BaseDataModel baseData = BaseDataModel.parse(messageResult.getData());
                        if (baseData != null) {
                            DbHelper.saveBaseData(user.getUserId(), baseData);
                        }
                    }
                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                MyLog.e(TAG, s);
            }
        });
    }

    /**
     * 同步日历数据(标记)
     */
    public static void syncDateData() {
        final UserModel user = MyApplication.getCacheUser();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, URLS.STATS_DATE, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    List<DateData> dateDatas = JSON.parseArray(responseInfo.result, DateData.class);
                    DbHelper.saveDateData(user.getUserId(), dateDatas);
                    Intent intent = new Intent();
                    // Sent only after the save returns without throwing.
                    intent.setAction(SysConstant.ACTION_REFRESH_DATE_DATA_TAG);
                    MyApplication.getInstance().sendBroadcast(intent);
                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                MyLog.e(TAG, s);
            }
        });
    }

    /**
     * 同步提醒数据
     */
    public static void syncRemind() {
        final UserModel user = MyApplication.getCacheUser();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, URLS.REMIND_LIST, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // One timestamp for the whole batch, used as both the create time and the
                    // modify time.
                    String currentTime = DateHelper.getYYYYMMMDDHHMM(System.currentTimeMillis());
                    List<Remind> reminds = JSON.parseArray(responseInfo.result, Remind.class);
                    // Every remind gets this user's id, the batch time and record status 2 before
                    // it is saved.
                    for (Remind r : reminds) {
                        r.setUserId(user.getUserId());
                        r.setCreateTime(currentTime);
                        r.setRecordStatus(2);
                        r.setModifyTime(currentTime);
                    }
                    // If the save throws, the catch skips both the broadcast and the alarms.
                    DbHelper.saveRemind(user.getUserId(), reminds);
                    Intent intent = new Intent();
                    intent.setAction(SysConstant.ACTION_REFRESH_DATE_DATA_TAG);
                    MyApplication.getInstance().sendBroadcast(intent);
                    // initAlarm skips reminds set to no remind and past one-shot ones. addAlarm
                    // cancels any earlier alarm with the same id hash before setting a new one.
                    RemindAlarmManager.initAlarm(MyApplication.getInstance(), reminds);
                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage());
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                MyLog.e(TAG, s);
            }
        });
    }
}
