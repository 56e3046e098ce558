/*
 * Checked exception that an Async chain is rejected with; each constructor only forwards its
 * message and cause to Exception.
 */
package jp.co.cyberagent.base.async;

/**
 * The error an {@link Async} is rejected with.
 */
public class AsyncException extends Exception {
    public AsyncException() {
        super();
    }

    public AsyncException(String message) {
        super(message);
    }

    public AsyncException(String message, Throwable cause) {
        super(message, cause);
    }

    public AsyncException(Throwable cause) {
        super(cause);
    }
}
