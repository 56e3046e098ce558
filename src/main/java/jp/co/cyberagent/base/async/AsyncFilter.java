package jp.co.cyberagent.base.async;

/**
 * Turns the value of a resolved step into the next step, whose outcome the chain takes on.
 */
public interface AsyncFilter<T, R, E extends AsyncException> {
    Async<R, E> filter(T value);
}
