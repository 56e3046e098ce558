package jp.co.cyberagent.base;

/**
 * Receives an outcome: the result with a null error on success, or the error.
 */
public interface Callback<T, E> {
    void onResult(T result, E error);
}
