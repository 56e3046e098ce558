package jp.co.cyberagent.base;

import android.os.Build;
import android.text.TextUtils;

/**
 * The device model and Android release, kept to see when they change.
 */
class DeviceInfo {
    String name;
    String version;

    static DeviceInfo current() {
        DeviceInfo info = new DeviceInfo();
        info.name = Build.MODEL;
        info.version = Build.VERSION.RELEASE;
        return info;
    }

    boolean isSameAs(DeviceInfo other) {
        return other != null && TextUtils.equals(name, other.name) && TextUtils.equals(version, other.version);
    }
}
