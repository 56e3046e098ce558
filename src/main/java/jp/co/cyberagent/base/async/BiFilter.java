package jp.co.cyberagent.base.async;

/**
 * Runs whether the step before resolved (error is null) or was rejected (value is null), and
 * returns the next step.
 */
public interface BiFilter<T, E, R> {
    R filter(T value, E error);
}
