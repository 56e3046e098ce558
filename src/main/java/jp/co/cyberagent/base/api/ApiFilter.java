package jp.co.cyberagent.base.api;

import com.squareup.okhttp.Response;

/**
 * Reads a response into the next value: called with the parsed body on 2xx, and with a null body
 * on any other status (see {@link ApiAsync#then(ApiFilter)}).
 */
public abstract class ApiFilter<R, S> {
    protected abstract R filter(Response raw, S result);
}
