package jp.co.cyberagent.base.plugin;

/**
 * A plugin that knows the user signed in to the sign-in SDK.
 */
public interface DekaAuthInterface {
    String getLoginUserId();
}
