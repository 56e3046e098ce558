package jp.co.cyberagent.base.async;

/**
 * Receives the value of a resolved step; the chain then resolves with {@link Async#VOID}.
 */
public interface Consumer<T> {
    void consume(T value);
}
