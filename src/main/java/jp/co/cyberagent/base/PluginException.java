package jp.co.cyberagent.base;

/**
 * Thrown when a plugin that was not registered with {@link Base} is asked for.
 */
public class PluginException extends RuntimeException {
}
