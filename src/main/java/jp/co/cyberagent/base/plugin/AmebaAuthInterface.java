package jp.co.cyberagent.base.plugin;

/**
 * A plugin that knows the signed-in service user.
 */
public interface AmebaAuthInterface {
    String getLoginUserId();
}
