/*
 * Holds the key strings under which the update check and the dialog store values in
 * AppsDataSetting.
 */
package com.dalnelio.framework.utils.versionUpdate;

public class Global {
    //存储的key值
    public static final String UpApp = "up_app";
    public static final String VERSIONCODE = "2017";
    public static final String VERS = "2018";
    public static final String VERSION_CODE_DATA = "version_code_data";
    public static final String MustUpApp = "must_up_app";//是不可忽略的
}
