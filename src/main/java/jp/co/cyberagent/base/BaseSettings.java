package jp.co.cyberagent.base;

import jp.co.cyberagent.base.plugin.AmebaAuthInterface;
import jp.co.cyberagent.base.plugin.DekaAuthInterface;
import jp.co.cyberagent.base.plugin.ParrotInterface;

/**
 * What Base and its plugins share: the settings, the user agents, the advertising id and the
 * plugins that know the ids. An id is null when its plugin is absent.
 */
public class BaseSettings {
    final boolean mIsDebug;
    final Base.Environment mEnvironment;
    String mAppUserAgent;
    String mUserAgent;
    String mAdvertisingId;
    DekaAuthInterface mDekaAuth;
    AmebaAuthInterface mMelvozaAuth;
    ParrotInterface mParrot;

    BaseSettings(boolean debug, Base.Environment environment) {
        mIsDebug = debug;
        mEnvironment = environment;
    }

    String getParrotAppId() {
        return mParrot == null ? null : mParrot.getAppId();
    }

    String getParrotDeviceId() {
        return mParrot == null ? null : mParrot.getDeviceId();
    }

    String getLoginDekaUserId() {
        return mDekaAuth == null ? null : mDekaAuth.getLoginUserId();
    }

    String getLoginMelvozaId() {
        return mMelvozaAuth == null ? null : mMelvozaAuth.getLoginUserId();
    }

    @Override
    public String toString() {
        return "{debug=" + mIsDebug + ", environment=" + mEnvironment + ", userAgent=" + mUserAgent + "}";
    }
}
