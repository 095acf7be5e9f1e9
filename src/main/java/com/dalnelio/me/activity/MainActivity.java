/*
 * Hosts four tab screens (home, with, gifts book, stats) as embedded activities in a TabHost
 * driven by a LocalActivityManager, with a left drawer holding a menu fragment and a plus button
 * that opens an overlay menu. Moving to any tab except home, and every plus-menu action, first
 * needs a cached user: without one the login screen opens; with one but a null user and a stored
 * gesture password, a gesture-verify fragment covers the content and later calls back onToTab with
 * the target. onResume reloads the user and gesture password and refreshes the visible tab, and
 * results this class does not handle go to the current tab activity. fillView must run before
 * bindListener and before the notice dialog is answered, because both use the plus menu view and
 * menu fragment it creates.
 */
package com.dalnelio.me.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dalnelio.framework.utils.CommonHelper;
import com.dalnelio.framework.utils.SharedHelper;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.framework.utils.versionUpdate.AppUpdateClass;
import com.dalnelio.framework.widget.loading.UserDialog;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.fragment.GesturePasswordVerifyFragment;
import com.dalnelio.me.fragment.MenuFragment;
import com.dalnelio.me.listener.OnTabActivityResultListener;
import com.dalnelio.me.model.UserModel;
import com.dalnelio.me.utill.AppsDataSetting;
import com.dalnelio.me.utill.Permissions;
import com.dalnelio.me.view.BasePlusMenuView;
import com.dalnelio.me.view.PlusMenuView;
import com.dalnelio.me.view.ScalableTextView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements
        GesturePasswordVerifyFragment.OnToTabListener,BasePlusMenuView.HideListener {
    public static final int PLUS_EVENT_CODE = 1;
    /**
     * Not matched in onActivityResult's switch, so an OK result with this code is passed on to the
     * current tab activity.
     */
    private final int WITH_CEREMONY_REQUEST_CODE = 2;
    public static final int LOGIN_REQUEST_CODE = 3;
    public static final int LOGOUT_REQUEST_CODE = 4;
    public static final int SEARCH_REQUEST_CODE = 5;
    /**
     * Like the ceremony code, results with this code fall through to the current tab activity.
     */
    private final int GIFTS_ADD_CODE = 0;
    private TabHost tabHost;
    private TabWidget tabWidget;

    private TextView tv_main;
    private TextView tv_with;
    private TextView tv_book;
    private TextView tv_stats;
    private LinearLayout ll_bottom;
    private LinearLayout ll_plus_content;
    private LinearLayout ll_plus;
    private DrawerLayout dl_content;
    private LocalActivityManager localActivityManager;
    private PlusMenuView mPlusMenuView;

    private ValueAnimator mInValueAnimator;
    private ValueAnimator mOutValueAnimator;
    /**
     * Bottom-bar labels in tab order, so position i matches TabHost tab i and entry i of both
     * drawable arrays; filled in initData.
     */
    private List<View> tabViews = new ArrayList<>();

    private MenuFragment menuFragment;
    private GesturePasswordVerifyFragment gesturePasswordVerifyFragment;
    private EventBroadcastReceiver mEventBroadcastReceiver;


    /**
     * Index of the selected tab, shared by tabViews, the drawable arrays and the TabHost;
     * changeTabs keeps it in 0..3.
     */
    private int currentTabIndex = 0;
    /**
     * A null user together with a non-empty gesturePassword counts as locked: tab changes and plus
     * actions then show the gesture-verify fragment.
     */
    private UserModel user = MyApplication.user;

    /**
     * Unselected icons in tab order; changeTabs indexes this and selectDrawables with the tab
     * index.
     */
    private int[] unSelectDrawables = {
            R.mipmap.ic_main,
            R.mipmap.ic_send,
            R.mipmap.ic_receive,
            R.mipmap.ic_stats,
    };
    private int[] selectDrawables = {
            R.mipmap.ic_main_active,
            R.mipmap.ic_send_active,
            R.mipmap.ic_receive_active,
            R.mipmap.ic_stats_active,
    };
    /**
     * Reloaded from SharedHelper on every onResume; empty means no gesture lock is set.
     */
    private String gesturePassword;
    /**
     * True while the verify fragment is shown, which makes Back close that fragment instead of
     * counting toward exit.
     */
    private boolean isGesturePasswordVerify = false;
    /**
     * Whether the plus menu is open; flipped only by toggle.
     */
    private boolean mToggleOn = false;


    @Override
    public void initView() {
        setContentView(R.layout.activity_main);

        tabHost = (TabHost) findViewById(R.id.tabhost);
        tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ll_plus_content=(LinearLayout) findViewById(R.id.ll_plus_content);
        ll_plus = (LinearLayout) findViewById(R.id.ll_plus);
        tv_main = (TextView) findViewById(R.id.tv_main);
        tv_with = (TextView) findViewById(R.id.tv_with);
        tv_book = (TextView) findViewById(R.id.tv_book);
        tv_stats = (TextView) findViewById(R.id.tv_stats);
        dl_content = (DrawerLayout) findViewById(R.id.dl_content);
    }

    @Override
    public void initData() {

        currentTabIndex = 0;
        tabViews.add(tv_main);
        tabViews.add(tv_with);
        tabViews.add(tv_book);
        tabViews.add(tv_stats);

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_event_receive_tag");
        if (mEventBroadcastReceiver == null) {
            mEventBroadcastReceiver = new EventBroadcastReceiver();
        }
        // Unregistered in onDestroy.
        registerReceiver(mEventBroadcastReceiver, filter);

        showUserDialog();

    }

    @Override
    public void fillView() {
        // With Intent tab contents, the TabHost needs this manager in setup; dispatchResume moves
        // it to the resumed state so the tab activities it starts are resumed too.
        localActivityManager = new LocalActivityManager(mContext, true);
        localActivityManager.dispatchResume();
        tabHost.setup(localActivityManager);

        Intent intent_home = new Intent(mContext, HomeActivity.class);
        // Tabs are added in the same order as tabViews, which gives indices 0 to 3.
        tabHost.addTab(buildTabSpec("home", "主页", intent_home));

        Intent intent_with = new Intent(mContext, WithActivity.class);
        tabHost.addTab(buildTabSpec("with", "随礼", intent_with));

        Intent intent_gifts = new Intent(mContext, AccountBookActivity.class);
        tabHost.addTab(buildTabSpec("gifts", "礼簿", intent_gifts));

        Intent intent_stats = new Intent(mContext, StatsActivity.class);
        tabHost.addTab(buildTabSpec("stats", "统计", intent_stats));

        tabHost.setCurrentTab(currentTabIndex);

        // 添加FRAGMENT
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Placed in the drawer container; the drawer-open callback, the notice dialog and the
        // login result all use this instance.
        menuFragment = MenuFragment.newInstance();
        fragmentTransaction.add(R.id.ll_menu, menuFragment);
        fragmentTransaction.commit();

        dl_content.setScrimColor(getResources().getColor(R.color.color_30000000));

        initPlusMenu();
        initAnim();
    }

    /**
     * Non-cancelable notice: accepting stores "1" and starts sharing setup in the menu fragment,
     * while declining stores "2", clears the user cache and finishes. It shows when the flag is
     * unset or "2", so after a decline it appears again at the next start; after "1" it no longer
     * shows.
     */
    private void showUserDialog() {
        UserDialog dialog = new UserDialog(this, "", "", "我知道了");
        dialog.setCancelable(false);
        dialog.setSure((shownDialog, isSure) -> {
            if (isSure) {
                shownDialog.dismiss();
                AppsDataSetting.getInstance().write("is_request_permission", "1");
                menuFragment.initShare();
            } else {
                shownDialog.dismiss();
                finish();
                MyApplication.cleanUserCache();
                AppsDataSetting.getInstance().write("is_request_permission", "2");

            }
        });


        if (TextUtils.isEmpty(AppsDataSetting.getInstance().read("is_request_permission", ""))) {

            dialog.show();
        } else {
            if (AppsDataSetting.getInstance().read("is_request_permission", "").equals("2")) {
                dialog.show();
            }
        }

    }


    @Override
    public void bindListener() {
        super.bindListener();

        // The toggle is used only for its drawer callback, which refreshes the menu fragment each
        // time the drawer opens.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, dl_content,
                null, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {
                menuFragment.fillView();
            }
        };

        dl_content.setDrawerListener(drawerToggle);
        // Same gate as changeTabs; after gesture verification the user is taken to tab 2.
        mPlusMenuView.setOnMenuActionListener(v -> {
            UserModel cacheUser = MyApplication.getCacheUser();
            if (cacheUser == null) {
                toLogin();
                return;
            }
            if (user == null && !TextUtils.isEmpty(gesturePassword)) {
                showGesturePassword(2);
                return;
            }
            // Refreshed here so the next gate check sees the current user.
            user = MyApplication.getCurrentUser();
            switch (v.getId()) {
                case R.id.stv_with:
                    UIHelper.startActivityForResult(mContext, WithCeremonyAddActivity.class, WITH_CEREMONY_REQUEST_CODE, null);
                    break;
                case R.id.stv_gifts:
                    UIHelper.startActivityForResult(mContext, GiftsAddActivity.class, GIFTS_ADD_CODE, null);
                    break;
                case R.id.stv_remind:
                    UIHelper.startActivity(mContext, RemindAddActivity.class);
                    break;

            }

        });

    }

    private TabHost.TabSpec buildTabSpec(String tag, String title,
                                         Intent content) {
        return tabHost.newTabSpec(tag).setIndicator(title).setContent(content);
    }

    /**
     * The overlay fills ll_plus_content; this activity is also its hide listener, receiving onHide
     * and the animation-end callbacks.
     */
    private void initPlusMenu() {
        mPlusMenuView = new PlusMenuView(mContext);
        mPlusMenuView.setMainView(this);
        mPlusMenuView.setHideListener(this);

        ll_plus_content.addView(mPlusMenuView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void initAnim() {

        // Rotates the plus button from 0 to 45 − 180 = −135 degrees over 200 ms.
        mInValueAnimator = ValueAnimator.ofFloat(0, 45f - 180f);
        mInValueAnimator.setDuration( 200);
        mInValueAnimator.addUpdateListener(animation -> {
            float currentValue = (float) (animation.getAnimatedValue());
            ll_plus.setRotation(currentValue);
        });

        mOutValueAnimator = ValueAnimator.ofFloat(45f, 0); // 从45°旋转到0
        mOutValueAnimator.setDuration( 200);
        mOutValueAnimator.addUpdateListener(animation -> {

            float  currentValue = (float) animation.getAnimatedValue();
            ll_plus.setRotation(currentValue);
        });
    }

    /**
     * Flips mToggleOn and disables the plus button until a show or hide end callback enables it
     * again, so taps during the animation cannot start another toggle. animate affects only
     * closing: without it, onHideAnimationEnd runs at once and hides the overlay immediately.
     */
    public void toggle(boolean animate) {

        mToggleOn = !mToggleOn;
        ll_plus.setEnabled(false);
        if (mToggleOn) {

            mInValueAnimator.start();
            // Made visible before the show animation starts so the animation can be seen.
            ll_plus_content.setVisibility(View.VISIBLE);

            mPlusMenuView.startShowAnimation();


        } else {

            mOutValueAnimator.start();
            if(animate) {
                mPlusMenuView.startHideAnimation();
            }else {
                onHideAnimationEnd();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Bottom-bar items map to tab indices 0..3 in the order main, with, book, stats.
            case R.id.ll_main:
                changeTabs(0);
                break;
            case R.id.ll_with:
                changeTabs(1);
                break;
            case R.id.ll_plus:

                //请求权限
                RxPermissions rxPermissions = new RxPermissions(this);
                //请求外部存储的权限
                String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                // The menu opens only inside the grant callback, so on API levels below 21 the
                // plus button makes no request and does not open the menu.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    rxPermissions
                            .requestEach(permission)
                            .subscribe(result -> {
                                if (result.granted) {
                                    toggle(true);
                                    // Each grant also starts an update check.
                                    AppUpdateClass.getCommonAppUpdate(this, false);
                                } else {
                                    //只要有一个权限被拒绝，就会执行
                                    if (!result.shouldShowRequestPermissionRationale) {
                                        Permissions.GoToSetting(this);
                                    }
                                }
                            });
                }
                break;
            case R.id.ll_book:
                changeTabs(2);
                break;
            case R.id.ll_stats:
                changeTabs(3);
                break;
        }
    }

    /**
     * Home (0) is open to everyone, while other indices check first for a cached user and then for
     * the gesture lock. The same-index return comes after those checks, so tapping the current tab
     * still triggers login or verification. For example, going from 0 to 2 turns tv_main gray with
     * ic_main and tv_book teal with ic_receive_active, then switches the TabHost and refreshes
     * that tab.
     */
    private void changeTabs(int index) {
        if (index != 0) {
            UserModel userModel = MyApplication.getCacheUser();
            if (userModel == null) {
                toLogin();
                return;
            }
            if (user == null && !TextUtils.isEmpty(gesturePassword)) {
                showGesturePassword(index);
                return;
            }
            user = MyApplication.getCurrentUser();
        }
        if (currentTabIndex == index) {
            return;
        }

        View oldTabView = tabViews.get(currentTabIndex);
        // Only TextView entries are restyled.
        if (!(oldTabView instanceof LinearLayout)) {
            TextView oldTabTextView = (TextView) oldTabView;
            oldTabTextView.setTextColor(Color.parseColor("#7b7b7b"));
            Drawable drawable = getResources().getDrawable(unSelectDrawables[currentTabIndex]);
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            oldTabTextView.setCompoundDrawables(null, drawable, null, null);
        }
        View nowTabView = tabViews.get(index);
        if (!(nowTabView instanceof LinearLayout)) {
            TextView nowTabTextView = (TextView) nowTabView;
            nowTabTextView.setTextColor(Color.parseColor("#53cac3"));
            Drawable drawable = getResources().getDrawable(selectDrawables[index]);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            nowTabTextView.setCompoundDrawables(null, drawable, null, null);
        }
        currentTabIndex = index;
        tabHost.setCurrentTab(currentTabIndex);
        refreshData();
    }

    /**
     * index is handed to the fragment and comes back through onToTab: 0..3 selects a tab and −1
     * opens search. Each call adds a new fragment over rl_content, locks the drawer shut and hides
     * the plus button until onToTab restores them.
     */
    public void showGesturePassword(int index) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        gesturePasswordVerifyFragment = GesturePasswordVerifyFragment.newInstance(index);
        fragmentTransaction.add(R.id.rl_content, gesturePasswordVerifyFragment);
        fragmentTransaction.commit();
        gesturePasswordVerifyFragment.setListener(this);
        dl_content.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        isGesturePasswordVerify = true;
        ll_plus.setVisibility(View.GONE);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume lets changes made on other screens, such as a cleared gesture
        // password, take effect here.
        user = MyApplication.user;
        gesturePassword = (String) SharedHelper.get("is_gesture_password", "");
        refreshData();

    }

    /**
     * Only tab activities that implement OnTabActivityResultListener receive onRefresh.
     */
    private void refreshData() {
        Activity currentActivity = localActivityManager.getCurrentActivity();
        if (currentActivity instanceof OnTabActivityResultListener) {
            OnTabActivityResultListener onTabActivityResultListener =
                    (OnTabActivityResultListener) currentActivity;
            onTabActivityResultListener.onRefresh();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mEventBroadcastReceiver != null) {
            unregisterReceiver(mEventBroadcastReceiver);
        }
        // Destroys the embedded tab activities together with this one.
        localActivityManager.dispatchDestroy(isFinishing());
    }

    private void toLogin() {
        UIHelper.startActivityForResult(mContext, LoginActivity.class, LOGIN_REQUEST_CODE, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent passData) {
        super.onActivityResult(requestCode, resultCode, passData);
        // Only OK results are handled or forwarded.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case LOGIN_REQUEST_CODE:

                // After login, a null user with a gesture password set still needs verification,
                // which then leads to tab 2; otherwise the drawer menu is filled with the new
                // user.
                user = MyApplication.user;
                if(user==null && !TextUtils.isEmpty(gesturePassword)){
                    showGesturePassword(2);
                }
                if (user != null) {
                    menuFragment.fillView();
                }
                return;
            case LOGOUT_REQUEST_CODE:
                user = MyApplication.user;
                // Goes through changeTabs, so the same login and gesture checks apply after
                // logout.
                changeTabs(2);
                return;
            case SEARCH_REQUEST_CODE:
                // −1 makes onToTab open SearchActivity once verification succeeds.
                showGesturePassword(-1);

                return;
        }
        // Other request codes belong to the visible tab, so the result is passed to it unchanged.
        Activity currentActivity = localActivityManager.getCurrentActivity();
        if (currentActivity instanceof OnTabActivityResultListener) {
            OnTabActivityResultListener onTabActivityResultListener =
                    (OnTabActivityResultListener) currentActivity;
            onTabActivityResultListener.onTabActivityResult(requestCode, resultCode,
                    passData);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While verifying, Back only closes the verify fragment and is
        // consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isGesturePasswordVerify) {
            gesturePasswordVerifyFragment.closeFragment();
            isGesturePasswordVerify = false;
            return true;
        }
        // Every Back event except ACTION_UP counts toward exit, so one press counts once; the
        // matching ACTION_UP goes to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            exit();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    public void openDrawer() {
        dl_content.openDrawer(Gravity.LEFT);
    }

    public void closeDrawer() {
        dl_content.closeDrawer(Gravity.LEFT);
    }

    /**
     * Static, so it is shared by all instances; true for 2 s after the first Back press.
     */
    private static Boolean isExit = false;

    /**
     * A first Back closes an open plus menu without starting the exit window. Otherwise it shows a
     * toast and arms the flag for 2000 ms. For example, Back at 0 s shows the toast, Back at 1.5 s
     * finishes and clears the user cache, and Back at 2.5 s would show the toast again.
     */
    private void exit() {
        if (!isExit) {
            if(mToggleOn){
                // mToggleOn is true here, so toggle closes the menu with its animation.
                onHide(true);
                return;
            }
            isExit = true;
            UIHelper.toastMessage(mContext, "再按一次退出程序");
            //两秒后重置退出标志
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
            MyApplication.cleanUserCache();
        }
    }

    @Override
    public void onToTab(int index) {
        ll_plus.setVisibility(View.VISIBLE);
        isGesturePasswordVerify = false;
        dl_content.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        if (index != 0) {
            // When the cache holds a user, user becomes non-null, so the gesture check in
            // changeTabs passes and the tab opens.
            user = MyApplication.getCacheUser();
        }
        if (index == -1) {
            UIHelper.startActivity(mContext, SearchActivity.class);
            return;
        }
        changeTabs(index);
    }

    public class EventBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
           // Reads the event code under MAIN_EVENT_TAG, defaulting to 0 when absent.
           int event = intent.getIntExtra(MAIN_EVENT_TAG, 0);
            android.os.Message msg = android.os.Message.obtain();
                    msg.what = event;
        }
    }

    public static final String MAIN_EVENT_TAG = "main_event_tag";

    /**
     * x is the horizontal centre of the bottom bar on screen; y is replaced by the window height
     * minus 48dp. For example, with a height of 1920 px and 3 px per dp, y = 1920 − 144 = 1776.
     */
    public PointF getPointF() {

        PointF pointF = ScalableTextView.getCenterOnScreen(ll_bottom);
        pointF.y = MyApplication.WINDOW_HEIGHT -CommonHelper.dp2px(mContext ,48f);
        return pointF;
    }

    @Override
    public void onHideAnimationEnd() {
        // INVISIBLE rather than GONE keeps the container's layout size for the next show.
        ll_plus_content.setVisibility(View.INVISIBLE);
        ll_plus.setEnabled(true);
        mPlusMenuView.setInterceptor(false);
    }

    @Override
    public void onShowAnimationEnd() {
        ll_plus.setEnabled(true);
        mPlusMenuView.setInterceptor(false);
    }

    @Override
    public void onHide(boolean animate) {
        toggle(animate);
    }
    /**
     * The same storage request as the plus button, but a grant only starts the update check and
     * does not open the menu.
     */
    private void requetPermission(){
        RxPermissions rxPermissions = new RxPermissions(this);
        //请求外部存储的权限
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rxPermissions
                    .requestEach(permission)
                    .subscribe(result -> {
                        if (result.granted) {
                            AppUpdateClass.getCommonAppUpdate(this, false);
                        } else {
                            boolean shouldShowRequestPermissionRationale = result.shouldShowRequestPermissionRationale;
                        }
                    });
        }
    }

}
