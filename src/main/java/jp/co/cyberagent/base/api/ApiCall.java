/*
 * Sends one OkHttp request and turns its outcome into an Either whose right side holds the parsed
 * 2xx body and whose left side holds an ApiException. executeAsync enqueues a new OkHttp call made
 * from the stored request, so one ApiCall can run more than once. The callback reads the body to a
 * string, read sorts it by status, and deliver hands the result, with the raw response when one
 * arrived, to the ApiCallback.
 */
package jp.co.cyberagent.base.api;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.dto.ApiFailureResponse;
import jp.co.cyberagent.base.util.JsonUtil;

/**
 * One request, with the type its 2xx body is read into (S; Void reads none) and the type of its
 * failure body (F).
 */
public class ApiCall<S, F> {
    private final OkHttpClient mClient;
    private final Request mRequest;
    private final Class<S> mSuccess;
    private final Class<F> mFailure;
    private final String mDomainId;

    ApiCall(OkHttpClient client, Request request, Class<S> success, Class<F> failure, String domainId) {
        mClient = client;
        mRequest = request;
        mSuccess = success;
        mFailure = failure;
        mDomainId = domainId;
    }

    /**
     * Sends the request on OkHttp's threads; the callback may be null.
     */
    public void executeAsync(final ApiCallback<S> callback) {
        mClient.newCall(mRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                deliver(null, Either.<S, ApiException>left(new ApiException(-1, "network.error", mDomainId, e)));
            }

            @Override
            public void onResponse(Response response) {
                Either<S, ApiException> result;
                try {
                    // An IOException while reading the body, such as a dropped connection, is
                    // reported with status -1 like a network failure, even though the response is
                    // still passed on.
                    result = read(response, response.body().string());
                } catch (IOException e) {
                    result = Either.left(new ApiException(-1, "network.error", mDomainId, e));
                }
                deliver(response, result);
            }

            private void deliver(Response raw, Either<S, ApiException> result) {
                if (callback != null) {
                    callback.onResponse(mRequest, raw, result);
                }
            }
        });
    }

    private Either<S, ApiException> read(Response response, String body) {
        if (response.isSuccessful()) {
            try {
                // A Void type or an empty 2xx body, such as a 204, resolves with null instead of
                // failing to parse.
                S value = mSuccess == Void.class || body.isEmpty() ? null : JsonUtil.toObject(body, mSuccess);
                return Either.right(value);
            } catch (IOException e) {
                // The real status is kept, so a malformed 2xx body is told apart from a network
                // error.
                return Either.left(new ApiException(response.code(), "api.parse.error", mDomainId, e));
            }
        }
        String code = null;
        try {
            // The failure class may be anything; a code is taken only when the body parses into an
            // ApiFailureResponse.
            Object failure = JsonUtil.toObject(body, mFailure);
            if (failure instanceof ApiFailureResponse) {
                code = ((ApiFailureResponse) failure).code;
            }
        } catch (IOException e) {
            // The body is not the failure shape: the status alone names the error.
        }
        // For example, a 503 whose body is not JSON gives the code "http.503".
        return Either.left(new ApiException(response.code(), code != null ? code : "http." + response.code(), mDomainId));
    }
}
