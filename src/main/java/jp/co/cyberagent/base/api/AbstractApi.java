package jp.co.cyberagent.base.api;

import android.net.Uri;
import android.text.TextUtils;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.util.concurrent.TimeUnit;

/**
 * Shared request plumbing of the library's APIs on one OkHttp client.
 */
public abstract class AbstractApi implements ApiEndpoint {
    /**
     * When this system property is set (e.g. http://127.0.0.1:18080), it replaces the scheme,
     * host and port of every request URI; the path stays.
     */
    public static final String URL_PROPERTY = "jp.co.cyberagent.base.url";

    private static final OkHttpClient CLIENT = new OkHttpClient();

    static {
        CLIENT.setConnectTimeout(15, TimeUnit.SECONDS);
        CLIENT.setReadTimeout(30, TimeUnit.SECONDS);
    }

    @Override
    public abstract String baseUrl();

    protected abstract String domainIdentifier();

    protected Request.Builder newRequest(String url) {
        return new Request.Builder().url(url);
    }

    protected Uri.Builder newUri(String pathSegment) {
        Uri.Builder builder = Uri.parse(baseUrl()).buildUpon();
        String host = System.getProperty(URL_PROPERTY);
        if (!TextUtils.isEmpty(host)) {
            Uri uri = Uri.parse(host);
            builder.scheme(uri.getScheme()).encodedAuthority(uri.getEncodedAuthority());
        }
        return builder.appendPath(pathSegment);
    }

    protected <S, F> ApiCall<S, F> newCall(Request.Builder request, Class<S> success, Class<F> failure) {
        return new ApiCall<S, F>(CLIENT, request.build(), success, failure, domainIdentifier());
    }

    /**
     * A header value OkHttp accepts: null becomes empty and characters outside printable ASCII
     * are dropped.
     */
    protected static String toHeaderValue(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c >= 0x20 && c <= 0x7e) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
