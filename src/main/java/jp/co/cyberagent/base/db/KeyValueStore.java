package jp.co.cyberagent.base.db;

/**
 * Text values by key.
 */
public interface KeyValueStore {
    String getString(String key);
}
