/*
 * Fetches the latest version record from the update endpoint, stores its version code, and decides
 * whether to open a VersionUpdateDialog. getCommonAppUpdate sends the request and, in its
 * callback, compares the server code with the installed one. showUpDataDia builds the dialog from
 * the shared static context and records whether the update is forced, while today() stamps the
 * check day under Global.UpApp.
 */
package com.dalnelio.framework.utils.versionUpdate;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.dalnelio.framework.model.VersionVo;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.utill.AppsDataSetting;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

//检查新的版本
public class AppUpdateClass {


    /**
     * Set by each getCommonAppUpdate call and read later inside the network callback by
     * showUpDataDia, so the dialog uses the most recent caller's context.
     */
    static Context mActivity;
    /**
     * With seachVersin true a newer version always opens the dialog; with it false the dialog
     * opens only if no later-update day is stored or today's yyyyMMdd number is larger, so a
     * dismissal hides it for the rest of that day.
     */
    public static void getCommonAppUpdate(Context activity, final boolean seachVersin) {
        mActivity = activity;
        HttpUtils utils = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();
        utils.send(HttpRequest.HttpMethod.GET,URLS.COMMON_APP_UPDATE, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    VersionVo result = JSON.parseObject(responseInfo.result, VersionVo.class);
                    if (result != null) {

                        // A missing or non-numeric code throws here into the outer catch, so
                        // nothing is stored and only hideLoading runs.
                        int latestVersionCode = Integer.parseInt(result.getData().getVersionCode());//版本号
                        AppsDataSetting.getInstance().write(Global.VERS, result.getData().getVersionCode());
                        int currentVersionCode = MyApplication.getCurrentVersionCode();
                        if (latestVersionCode > currentVersionCode) {
                            try {
                                //普通弹窗
                                if (seachVersin) {
                                    showUpDataDia(result);
                                }else{
                                    //获取当前时间
                                    Long timeLong = new Date().getTime();
                                    //转换为一个日期
                                    Date date = new Date(timeLong);
                                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                                    String timeStr = format.format(date);

                                    //判断记录时间键值对是否有数据，没有的话就弹出更新框
                                    if (AppsDataSetting.getInstance().read(Global.VERSION_CODE_DATA, "").isEmpty()) {
                                        // With nothing stored, parseInt of the empty string in the
                                        // next check throws into the catch below, so the dialog
                                        // does not open twice.
                                        showUpDataDia(result);
                                    }

                                    //每天启动自动更新的弹窗
                                    if (Integer.parseInt(timeStr) > Integer.parseInt(AppsDataSetting.getInstance().read(Global.VERSION_CODE_DATA, ""))) {
                                        showUpDataDia(result);
                                    }

                                }
                            } catch (Exception e) {
                            }
                        } else {
                            // The server version is not newer, so any earlier forced-update mark
                            // is cleared.
                            AppsDataSetting.getInstance().write(Global.MustUpApp, false);
                        }
                        // Reached for every parsed response, newer version or not.
                        AppsDataSetting.getInstance().write(Global.UpApp, today());
                    }
                } catch (Exception e) {
                } finally {
                    // Runs even when parsing throws, so the loading indicator never stays up after
                    // a response.
                    UIHelper.hideLoading();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                UIHelper.hideLoading();
                // A failed request clears the forced flag and writes a fixed string in place of
                // today's date.
                AppsDataSetting.getInstance().write(Global.MustUpApp, false);
                AppsDataSetting.getInstance().write(Global.UpApp, "2016-11-20");
            }
        });



    }

    private static void showUpDataDia(VersionVo result) {
        //升级框
        VersionUpdateDialog dia = new VersionUpdateDialog(mActivity, "人情笔记");
        // 提示弹出的对话框是把返回键屏蔽
        dia.setCancelable(false);
        dia.showDialog(result);

        if (!result.getData().isIsForced()) {
            AppsDataSetting.getInstance().write(Global.MustUpApp, false);
        } else {
            AppsDataSetting.getInstance().write(Global.MustUpApp, true);
        }
    }

    /**
     * Uses yyyy-MM-dd, unlike the yyyyMMdd form used for the daily dialog check.
     */
    private static String today() {
        //获取当前时间
        Long timeLong = new Date().getTime();
        //转换为一个日期
        Date date = new Date(timeLong);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
}
