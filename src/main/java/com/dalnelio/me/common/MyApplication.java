/*
 * Holds process-wide state for the app. On start it creates an xUtils DbUtils handle and a
 * DaoConfig, reads the screen size, sets up crash reporting and image loading, and opens the
 * preferences file "app_config" that stores the logged-in user. Login data comes in through
 * sharedLogin, is read back lazily by getCurrentUser and getCacheUser, and is wiped by cleanLogin;
 * login and logout both then reset DataCache. getRequestParams builds each request's headers from
 * a signing string, cached device JSON and the stored token, and like every static method here it
 * needs onCreate to have run first.
 */
package com.dalnelio.me.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;
import com.dalnelio.framework.utils.ImageLoaderEx;
import com.dalnelio.framework.utils.SharedHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.model.ClientModel;
import com.dalnelio.me.model.UserModel;
import com.dalnelio.me.utill.AppsDataSetting;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.MessageFormat;

import org.xutils.DbManager;

/**
 * 功能描述：系统缓存数据类
 */
public class MyApplication extends Application {
    public static Object dataDto;
    public static SharedPreferences appConfig;
    private final static String APP_CONFIG = "app_config";
    private final static String HN_DB_NAME = "51bj";

    private static MyApplication mInstance;
    public static DbUtils dbUtils;
    public static int WINDOW_WIDTH;
    public static int WINDOW_HEIGHT;

    /**
     * Order matters: initSysData sets mInstance and appConfig, which getRequestParams, getCacheUser and
     * DataCache all read, so it has to run first.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initSysData();// 初始化系统基本数据

        initCrashHandler();

        initImageLoader();

        db();

        AppsDataSetting.getInstance().init(getApplicationContext());
    }

    private void initSysData() {
        // Creates the DbUtils handle on the database named by HN_DB_NAME, which is separate from
        // the "dalnelio.db" configured in db().
        dbUtils = DbUtils.create(this, HN_DB_NAME);
        //获取屏幕信息
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Pixel size is read once at startup, and nothing here updates it later.
        WINDOW_WIDTH = dm.widthPixels;
        WINDOW_HEIGHT = dm.heightPixels;
        mInstance = this;
        appConfig = getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
    }

    // 错误异常监听
    private void initCrashHandler() {
        try {
            // When the is_test resource equals "true", no crash handler is installed; any
            // exception while installing one is swallowed so startup goes on.
            if (getResources().getString(R.string.is_test).equals("true"))
                return;

            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(getApplicationContext());
        } catch (Exception e) {

        }
    }

    private void initImageLoader() {
        // The memory cache is an LRU of 4*1024*1024 = 4,194,304 bytes holding one size per image,
        // and the disk cache keeps up to 500 files named by MD5 under ImageLoaderEx's cache
        // directory.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .memoryCache(new LruMemoryCache(4*1024*1024)).memoryCacheSize(4*1024*1024)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCache(new UnlimitedDiskCache(ImageLoaderEx.getCacheDir(this))).diskCacheFileCount(500)
                .build();
        ImageLoader.getInstance().init(configuration);
    }

    /**
     * Null until onCreate has run initSysData.
     */
    public static MyApplication getInstance() {
        return mInstance;
    }

    public static UserModel user;
    /**
     * In-memory copy of the token; the empty string means not yet loaded, so getToken falls back
     * to preferences.
     */
    private static String appToken = "";
    /**
     * Cached JSON for the Hn-AppClient header, filled on the first getClientInfo call.
     */
    private static String jsonClient;

    /**
     * 功能描述： 初例化客户端请求的数据
     */
    public static RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/x-www-form-urlencoded");
        // Hn-Sign is the api_sign string resource, read through mInstance, so a call before
        // onCreate throws NullPointerException.
        params.addHeader("Hn-Sign", mInstance.getResources().getString(R.string.api_sign));
        params.addHeader("Hn-AppClient", getClientInfo());
        // The assignment stores what getToken finds back into appToken, so preferences are read
        // only once. For example, with appToken empty and "shared_user_token" holding a value,
        // that value is cached and sent as Hn-Token; if both are empty, the header is left out.
        if (!TextUtils.isEmpty(appToken = getToken()))
            params.addHeader("Hn-Token", appToken);
        return params;
    }

    private static String getToken() {
        String token = appToken;
        if (TextUtils.isEmpty(token)) {
            token = appConfig.getString("shared_user_token", "");
        }
        return token;
    }

    /**
     * 登陆成功后保存数据
     */
    public static void sharedLogin(UserModel pUser) {
        // user and appToken are set before DataCache.clean so that DataCache picks up this user
        // through getCurrentUser; commit writes synchronously, so the keys are stored when the
        // method returns.
        user = pUser;
        appToken = pUser.getToken();
        SharedPreferences.Editor editor = appConfig.edit();
        editor.putString("shared_user_id", pUser.getUserId());
        editor.putString("shared_user_mobile", pUser.getMobile());
        editor.putString("shared_user_nickname", pUser.getNickName());
        editor.putString("shared_user_token", pUser.getToken());
        editor.putString("shared_user_email", pUser.getEmail());
        editor.putString("shared_user_avatar", pUser.getAvatar());
        editor.putString("shared_wx_open_id", pUser.getWxOpenId());
        editor.putString("shared_wx_code", pUser.getWxCode());
        editor.commit();
        DataCache.clean();
    }

    /**
     * 储存数据
     */
    public static void sharedPut(String key, String value) {
        // Dropping both user copies makes the next getCurrentUser rebuild from preferences and pick up
        // the value just written.
        user = null;
        cacheUser = null;
        SharedPreferences.Editor editor = appConfig.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 清除所有登陆信息
     */
    public static void cleanLogin() {
        user = null;
        cacheUser = null;
        appToken = "";
        SharedPreferences.Editor editor = appConfig.edit();
        // clear removes every key in app_config, including any written through sharedPut, not only
        // the login keys; afterwards getCacheUser finds no id, so DataCache.clean sets its user to
        // null.
        editor.clear();
        editor.commit();
        DataCache.clean();
    }

    /**
     * 清空用户信息，保留token
     */
    public static void cleanUserCache() {
        // cacheUser and appToken stay set, so getCurrentUser hands back the previous cacheUser without
        // rereading preferences.
        user = null;
    }

    /**
     * 获取当前缓存用户信息， 如果内存中无用户则从配置文件读取
     */
    public static UserModel getCurrentUser() {
        // Prefers the in-memory user; otherwise it rebuilds one from preferences and keeps it in
        // user, and returns null when no user id is stored.
        if (user != null) {
            return user;
        }

        return user = getCacheUser();
    }

    private static UserModel cacheUser;

    public static UserModel getCacheUser() {
        if (cacheUser != null) {
            return cacheUser;
        }

        // An empty or missing "shared_user_id" means nobody is logged in, and null is returned
        // without caching anything.
        String userId = appConfig.getString("shared_user_id", "");
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        // Reads back six of the keys sharedLogin writes; "shared_wx_open_id" and "shared_wx_code"
        // are not copied onto the rebuilt model.
        cacheUser = new UserModel();
        cacheUser.setUserId(userId);
        cacheUser.setMobile(appConfig.getString("shared_user_mobile", ""));
        cacheUser.setNickName(appConfig.getString("shared_user_nickname", ""));
        cacheUser.setToken(appConfig.getString("shared_user_token", ""));
        cacheUser.setEmail(appConfig.getString("shared_user_email", ""));
        cacheUser.setAvatar(appConfig.getString("shared_user_avatar", ""));
        return cacheUser;
    }

    private static String getClientInfo() {
        // Lookup order is the memory field, then the SharedHelper entry "client_cache_key", and
        // only then a fresh build that is stored in both.
        if (!TextUtils.isEmpty(jsonClient)) {
            return jsonClient;
        }

        boolean isCache = SharedHelper.contains("client_cache_key");
        if (isCache) {
            jsonClient = SharedHelper.get("client_cache_key", "").toString();
            if (!TextUtils.isEmpty(jsonClient)) {
                return jsonClient;
            }
        }

        Context context = getInstance().getApplicationContext();
        PackageInfo pi = null;
        PackageManager pm = context.getPackageManager();
        try {
            // If the package lookup fails, pi stays null, and the version name and number below
            // become empty strings instead of throwing.
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Joins make and model with a comma, for example "X,Y" for manufacturer X and model Y.
        String manufacturer = MessageFormat.format("{0},{1}", Build.MANUFACTURER, Build.MODEL);
        String osVersion = Build.VERSION.RELEASE;
        ClientModel clientModel = new ClientModel();
        clientModel.setAppType(1);
        clientModel.setAppVersionName(pi == null ? "" : pi.versionName);
        clientModel.setAppVersionNo(pi == null ? "" : pi.versionCode + "");
        clientModel.setManufacturer(manufacturer);
        clientModel.setOSVersion(osVersion);
        clientModel.setPlatformType(1);
        jsonClient = JSON.toJSONString(clientModel);
        SharedHelper.put("client_cache_key", jsonClient);
        return jsonClient;
    }

    DbManager.DaoConfig daoConfig;

    private void db() {
        // Only builds the configuration for "dalnelio.db" at version 1 with transactions allowed;
        // the upgrade listener body is empty.
        daoConfig = new DbManager.DaoConfig()
                .setDbName("dalnelio.db")
                .setDbVersion(1)
                .setAllowTransaction(true)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    }
                });

    }

    /**
     * daoConfig is an instance field, so callers reach it through getInstance(); it is null before
     * onCreate.
     */
    public DbManager.DaoConfig getDaoConfig() {
        return daoConfig;
    }

    /**
     * 获取版本号
     * @return 当前应用的版本号
     */
    public static int getCurrentVersionCode() {
        // Returns -1 when the package lookup fails.
        PackageManager manager = mInstance.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(mInstance.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
