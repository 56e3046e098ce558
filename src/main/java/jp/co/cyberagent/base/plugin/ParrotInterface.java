package jp.co.cyberagent.base.plugin;

/**
 * A plugin that holds the Parrot app and device ids.
 */
public interface ParrotInterface {
    String getAppId();

    String getDeviceId();
}
