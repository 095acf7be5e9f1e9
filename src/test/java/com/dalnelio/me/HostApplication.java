package com.dalnelio.me;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TabHost;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.dalnelio.database.common.DbHelper;
import com.dalnelio.framework.utils.ClickFilter;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.framework.utils.WxHelper;
import com.dalnelio.me.activity.MainActivity;
import com.dalnelio.me.common.DataCache;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.utill.AppsDataSetting;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Robolectric hosts it (robolectric.properties names it and RealTabHost): MainActivity
 * runs its tabs as embedded activities through TabHost and LocalActivityManager, which needs the
 * real TabHost instead of Robolectric's shadow, and SDK 35's sandbox-activity check switched off,
 * as Robolectric's package manager doesn't answer it; Robolectric's getParent() is fed the parent
 * that LocalActivityManager gave the tab's activity. Robolectric keeps static fields from one test
 * to the next, so the app's static state is set back as a new process would have it.
 */
public class HostApplication extends MyApplication {
    @Override
    public void onCreate() {
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        ReflectionHelpers.setStaticField(AppsDataSetting.class, "instance", null);
        ReflectionHelpers.setStaticField(MyApplication.class, "user", null);
        ReflectionHelpers.setStaticField(MyApplication.class, "cacheUser", null);
        ReflectionHelpers.setStaticField(MyApplication.class, "appToken", "");
        ReflectionHelpers.setStaticField(MyApplication.class, "jsonClient", null);
        ReflectionHelpers.setStaticField(ClickFilter.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(UIHelper.class, "loadingDialog", null);
        ReflectionHelpers.setStaticField(WxHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "isExit", false);
        // FileProvider keeps the folders it resolved for its authority: an earlier test's ones.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle state) {
                Activity parent = ReflectionHelpers.getField(activity, "mParent");
                if (parent != null) shadowOf(activity).setParent(parent);
            }

            public void onActivityCreated(Activity activity, Bundle state) {}
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            public void onActivityDestroyed(Activity activity) {}
        });
        // Reading the field loads DbHelper, whose first load opens this test's database; a
        // DbHelper loaded by an earlier test still holds that test's one.
        if (ReflectionHelpers.getStaticField(DbHelper.class, "mContext") != this)
            ReflectionHelpers.callStaticMethod(DbHelper.class, "init");
        for (String list : new String[]{"listAllBook", "listAllRemind", "listAllRemindType"})
            ReflectionHelpers.setStaticField(DataCache.class, list, null);
        ReflectionHelpers.setStaticField(DataCache.class, "user", getCacheUser());
    }

    /** These replace Robolectric's TabHost shadows, so every TabHost method runs for real. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
