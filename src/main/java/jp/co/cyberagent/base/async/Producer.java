package jp.co.cyberagent.base.async;

/**
 * Makes a value on demand, for example a fallback.
 */
public interface Producer<T> {
    T produce();
}
