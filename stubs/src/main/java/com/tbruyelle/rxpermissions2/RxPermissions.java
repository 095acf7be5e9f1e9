// Stand-in for the RxPermissions 2 library (not served by any registry), written from the app's callers.
// Asks Android's own permission API through a headless support Fragment.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private static final int REQUEST_CODE = 42;
    private final FragmentActivity mActivity;

    public RxPermissions(FragmentActivity activity) {
        this.mActivity = activity;
    }

    /**
     * 每个权限发出一个 Permission，全部发出后完成
     */
    public Observable<Permission> requestEach(String... permissions) {
        boolean allGranted = true;
        for (String p : permissions)
            allGranted &= ContextCompat.checkSelfPermission(mActivity, p) == PackageManager.PERMISSION_GRANTED;
        if (allGranted)
            return Observable.fromArray(permissions).map(p -> new Permission(p, true, false));

        // Asks at call time for every listed permission; RxPermissions waits for subscription and
        // asks only for ungranted ones.
        FragmentManager fm = mActivity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        if (null == fragment) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        // Each call replaces the subject; RxPermissions keeps one per permission, so earlier
        // requests still report.
        fragment.subject = ReplaySubject.create();
        fragment.requestPermissions(permissions, REQUEST_CODE);
        return fragment.subject;
    }

    public static class RequestFragment extends Fragment {
        ReplaySubject<Permission> subject;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || null == subject)
                return;
            for (int i = 0; i < permissions.length; i++) {
                subject.onNext(new Permission(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED,
                        shouldShowRequestPermissionRationale(permissions[i])));
            }
            subject.onComplete();
        }
    }
}
