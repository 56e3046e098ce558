package jp.co.cyberagent.base.async;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.cyberagent.base.Callback;
import jp.co.cyberagent.base.api.ApiException;

/**
 * A result that settles once: resolved with a value or rejected with an error. The work behind it
 * starts when it is made (off the main thread: HTTP and database work run on their own threads).
 * Each step added with then runs on the thread that settled the step before it; a throw inside a
 * step rejects the chain. {@link #done(Callback)} delivers the outcome on the main thread.
 */
public class Async<T, E extends AsyncException> {
    public static final Void VOID = null;
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final List<Runnable> mListeners = new ArrayList<Runnable>();
    private boolean mSettled;
    protected T mValue;
    protected E mError;

    protected Async() {
    }

    public static <E extends AsyncException> Async<Void, E> resolveVoid() {
        return resolve(VOID);
    }

    public static <T, E extends AsyncException> Async<T, E> resolve(T value) {
        Async<T, E> async = new Async<T, E>();
        async.settle(value, null);
        return async;
    }

    public static <T, E extends AsyncException> Async<T, E> when(T value) {
        return resolve(value);
    }

    public static <T, E extends AsyncException> Async<T, E> reject(E error) {
        Async<T, E> async = new Async<T, E>();
        async.settle(null, error);
        return async;
    }

    /**
     * Resolves with all values in the order given once every one has resolved, or rejects with
     * the first error.
     */
    public static <T, E extends AsyncException> Async<List<T>, E> all(List<? extends Async<T, E>> list) {
        final Async<List<T>, E> all = new Async<List<T>, E>();
        final List<T> values = new ArrayList<T>(Collections.<T>nCopies(list.size(), null));
        final AtomicInteger left = new AtomicInteger(list.size());
        if (list.isEmpty()) {
            all.settle(values, null);
        }
        for (int i = 0; i < list.size(); i++) {
            final int index = i;
            final Async<T, E> item = list.get(i);
            item.listen(new Runnable() {
                @Override
                public void run() {
                    if (item.mError != null) {
                        all.settle(null, item.mError);
                        return;
                    }
                    synchronized (values) {
                        values.set(index, item.mValue);
                    }
                    if (left.decrementAndGet() == 0) {
                        all.settle(values, null);
                    }
                }
            });
        }
        return all;
    }

    public <R> Async<R, E> then(final Filter<? super T, ? extends R> filter) {
        return then(new AsyncFilter<T, R, E>() {
            @Override
            public Async<R, E> filter(T value) {
                return resolve(filter.filter(value));
            }
        });
    }

    public <R> Async<R, E> then(final AsyncFilter<? super T, R, E> filter) {
        return then(new BiFilter<T, E, Async<R, E>>() {
            @Override
            public Async<R, E> filter(T value, E error) {
                return error != null ? Async.<R, E>reject(error) : filter.filter(value);
            }
        });
    }

    /**
     * The one step that every other then builds on: it runs whether the step before resolved or
     * was rejected.
     */
    public <R, E2 extends AsyncException> Async<R, E2> then(
            final BiFilter<? super T, ? super E, ? extends Async<R, E2>> filter) {
        final Async<R, E2> next = new Async<R, E2>();
        listen(new Runnable() {
            @Override
            public void run() {
                try {
                    next.adopt(filter.filter(mValue, mError));
                } catch (RuntimeException ex) {
                    next.fail(ex);
                }
            }
        });
        return next;
    }

    public Async<Void, E> then(final Consumer<? super T> consumer) {
        return then(new Filter<T, Void>() {
            @Override
            public Void filter(T value) {
                consumer.consume(value);
                return VOID;
            }
        });
    }

    /**
     * After this step resolves, takes on the outcome of the given one, whose value replaces this
     * step's.
     */
    public <R> Async<R, E> then(final Async<R, E> after) {
        return then(new AsyncFilter<T, R, E>() {
            @Override
            public Async<R, E> filter(T value) {
                return after;
            }
        });
    }

    /**
     * Ends a chain whose outcome nobody waits for. The work goes on regardless.
     */
    public void done() {
    }

    public void done(final Callback<? super T, ? super E> callback) {
        listen(new Runnable() {
            @Override
            public void run() {
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(mValue, mError);
                    }
                });
            }
        });
    }

    protected void settle(T value, E error) {
        final List<Runnable> listeners;
        synchronized (this) {
            if (mSettled) {
                return;
            }
            mSettled = true;
            mValue = value;
            mError = error;
            listeners = new ArrayList<Runnable>(mListeners);
            mListeners.clear();
        }
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    protected void listen(Runnable listener) {
        synchronized (this) {
            if (!mSettled) {
                mListeners.add(listener);
                return;
            }
        }
        listener.run();
    }

    /**
     * Rejects with an unexpected throw. Every chain of this library carries ApiException or its
     * supertype AsyncException, so the error is an ApiException.
     */
    @SuppressWarnings("unchecked")
    protected void fail(RuntimeException ex) {
        settle(null, (E) new ApiException(-1, "unexpected.error", "localhost", ex));
    }

    private void adopt(final Async<? extends T, ? extends E> source) {
        if (source == null) {
            fail(new NullPointerException("no next step"));
            return;
        }
        source.listen(new Runnable() {
            @Override
            public void run() {
                settle(source.mValue, source.mError);
            }
        });
    }
}
