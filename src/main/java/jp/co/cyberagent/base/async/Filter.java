package jp.co.cyberagent.base.async;

/**
 * Turns the value of a resolved step into the value of the next one.
 */
public interface Filter<T, R> {
    R filter(T value);
}
