// Shared by the sign-in stand-ins (Weibo, QQ, WeChat), which sign this device in on this machine.
package stubs;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public final class DeviceId {
    private DeviceId() {
    }

    /** This device's ANDROID_ID, or a random id kept in preferences when it has none. */
    public static String of(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id))
            return id;
        SharedPreferences sp = context.getSharedPreferences("stand_in_device", Context.MODE_PRIVATE);
        id = sp.getString("device_id", null);
        if (null == id) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
