/*
 * Holds either a success value (right) or an error (left), with a flag saying which side is set,
 * so a null success still counts as a success.
 */
package jp.co.cyberagent.base.async;

/**
 * A success (right, the first type) or an error (left, the second type).
 */
public final class Either<T, E> {
    private final T mRight;
    private final E mLeft;
    private final boolean mIsRight;

    private Either(T right, E left, boolean isRight) {
        mRight = right;
        mLeft = left;
        mIsRight = isRight;
    }

    public static <T, E> Either<T, E> left(E error) {
        return new Either<T, E>(null, error, false);
    }

    public static <T, E> Either<T, E> right(T value) {
        return new Either<T, E>(value, null, true);
    }

    public boolean isRight() {
        return mIsRight;
    }

    public T right() {
        return mRight;
    }

    /**
     * The unset side reads as null rather than throwing, so check isRight first.
     */
    public E left() {
        return mLeft;
    }

    /**
     * Calls the filter only on a success, e.g. right(2) with x -> x * 10 gives right(20); an error
     * passes through and the filter is never called.
     */
    public <R> Either<R, E> mapRight(Filter<? super T, ? extends R> filter) {
        return mIsRight ? Either.<R, E>right(filter.filter(mRight)) : Either.<R, E>left(mLeft);
    }
}
