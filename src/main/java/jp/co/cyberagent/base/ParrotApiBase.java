/*
 * Shared base for this package's API clients. It resolves the base URL from the environment
 * currently set on Base and lets each subclass map that environment to a host. newRequest adds a
 * User-Agent header from Base's settings when one is set.
 */
package jp.co.cyberagent.base;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.squareup.okhttp.Request;

import jp.co.cyberagent.base.api.AbstractApi;

public abstract class ParrotApiBase extends AbstractApi {

    protected static final String CONTENT_TYPE_JSON = "application/json;charset=utf-8";

    @Override // AbstractApi
    @NonNull
    public String baseUrl() {
        // The environment is read on each call, so a change on Base affects every request built
        // afterwards.
        return baseUrl(Base.to().getEnvironment());
    }

    @NonNull
    protected abstract String baseUrl(@NonNull Base.Environment env);

    @Override // AbstractApi
    @NonNull
    protected Request.Builder newRequest(@NonNull String uri) {
        String userAgent = Base.to().mSettings.mUserAgent;
        // A null or empty setting leaves the builder's default User-Agent in place.
        if (TextUtils.isEmpty(userAgent)) {
            return super.newRequest(uri);
        } else {
            return super.newRequest(uri).addHeader("User-Agent", userAgent);
        }
    }

}
