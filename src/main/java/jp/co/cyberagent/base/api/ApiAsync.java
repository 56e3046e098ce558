package jp.co.cyberagent.base.api;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.Either;

/**
 * The outcome of an {@link ApiCall}, which also keeps the raw response for {@link ApiFilter}s.
 */
public class ApiAsync<S> extends Async<S, ApiException> {
    private Response mRaw;

    public static <S> ApiAsync<S> when(ApiCall<S, ?> call) {
        final ApiAsync<S> async = new ApiAsync<S>();
        call.executeAsync(new ApiCallback<S>() {
            @Override
            public void onResponse(Request request, Response raw, Either<S, ApiException> result) {
                async.mRaw = raw;
                async.settle(result.right(), result.left());
            }
        });
        return async;
    }

    /**
     * Runs the filter on any HTTP response, with a null body when the status is not 2xx. A
     * non-null return resolves. A null return, or a throw, on a non-2xx status rejects with that
     * status's error; a throw on 2xx rejects too. Without a response (network error) the error
     * passes on.
     */
    public <R> Async<R, ApiException> then(final ApiFilter<R, ? super S> filter) {
        final ApiAsync<R> next = new ApiAsync<R>();
        listen(new Runnable() {
            @Override
            public void run() {
                R value = null;
                try {
                    if (mRaw != null) {
                        value = filter.filter(mRaw, mValue);
                    }
                } catch (RuntimeException ex) {
                    if (mError == null) {
                        next.fail(ex);
                        return;
                    }
                }
                next.settle(value, value == null ? mError : null);
            }
        });
        return next;
    }
}
