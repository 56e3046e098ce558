package jp.co.cyberagent.base.api;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import jp.co.cyberagent.base.async.Either;

/**
 * Receives the outcome of an {@link ApiCall} once; raw is null when no response came.
 */
public interface ApiCallback<S> {
    void onResponse(Request request, Response raw, Either<S, ApiException> result);
}
