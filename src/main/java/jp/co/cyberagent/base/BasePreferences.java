/*
 * Wraps the private preferences file "cabase" to store a DeviceInfo object and the app version
 * name under fixed keys; loading a missing version name gives an empty string.
 */
package jp.co.cyberagent.base;

import android.content.Context;
import android.support.annotation.NonNull;

import jp.co.cyberagent.base.util.SharedPreferenceHelper;

class BasePreferences extends SharedPreferenceHelper {

    private BasePreferences(@NonNull Context context) {
        super(context, "cabase", Context.MODE_PRIVATE);
    }

    @NonNull
    public static BasePreferences getInstance(@NonNull Context context) {
        // Each call returns a new wrapper; no instance is cached.
        return new BasePreferences(context);
    }

    public void saveDeviceInfo(DeviceInfo info) {
        this.putObject("device_info", info);
    }

    public DeviceInfo loadDeviceInfo() {
        return this.getObject("device_info", DeviceInfo.class);
    }

    public void saveAppVersionName(String versionName) {
        this.putString("app_version_name", versionName);
    }

    public String loadAppVersionName() {
        return this.getString("app_version_name", "");
    }
}
