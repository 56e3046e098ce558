/*
 * Sends HTTP and HTTPS requests with HttpURLConnection and hands the status code and body text to
 * a BaseApiCallbackString. Callers either build a query or body string with the map helpers and
 * pass it to getHttpResponse, or use the GET and POST wrappers, which add at most one extra
 * header. The URL prefix then picks the plain or TLS path, and each path opens a configured
 * connection, applies headers and runs the exchange. The asynchronous runners do the I/O in an
 * AsyncTask and use -1 as the failure code, while the synchronous GET path blocks the caller and
 * reports 0 with the exception message. Only static final fields exist, so no state is shared
 * between calls.
 */
package jp.melvoza.game.android.ahg.base.api;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.config.BaseConfig;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so every request builds its own connection and nothing carries over
 * from one call to the next.
 */
public class BaseApi {

    private static final String TAG = BaseApi.class.getSimpleName();

    public static final String HTTP_METHOD_GET = "GET";
    public static final String HTTP_METHOD_POST = "POST";

    protected interface BaseApiCallbackJSON {
        void onFinish(int responseCode, JSONObject jsonObj);
    }

    /**
     * Receives each reported outcome: an HTTP status with the body text on success, -1 with null
     * after an asynchronous failure, and 0 with null or an exception message after a synchronous
     * failure.
     */
    public interface BaseApiCallbackString {
        void onFinish(int responseCode, String responseString);
    }

    /**
     * Charset used to URL-encode values, to turn the request body into bytes and to decode every
     * response stream.
     */
    private static final String ENCODE = "UTF-8";
    private static final String HTTP_SCHEME = "http://";
    private static final String HTTPS_SCHEME = "https://";

    /**
     * Prefixes the form body with '?', so {a=1} yields "?a=1", and an empty or null map yields
     * just "?".
     */
    public static String createQueryStringFromMap(final Map<String, String> bodyParam) {
        return "?" + createBodyFromMap(bodyParam);
    }

    /**
     * Joins entries as key=value pairs separated by '&' in the map's iteration order; only values
     * are percent-encoded, and keys are appended as given.
     */
    public static String createBodyFromMap(final Map<String, String> bodyParam) {

        final StringBuilder strBuilder = new StringBuilder();
        // Empty or null input returns the empty string, which createQueryStringFromMap still
        // prefixes.
        if (bodyParam == null || bodyParam.isEmpty()) {
            return strBuilder.toString();
        }

        for (Map.Entry<String, String> entry : bodyParam.entrySet()) {

            // A separator goes before every pair except the first, detected by the builder already
            // holding text.
            if (strBuilder.length() > 0) {
                strBuilder.append("&");
            }

            strBuilder.append(entry.getKey()).append("=");

            try {
                // URLEncoder applies form encoding, so a value "a b&c" becomes "a+b%26c".
                strBuilder.append(URLEncoder.encode(entry.getValue(), ENCODE));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch is not expected to run;
                // if it did, the value would go in unencoded.
                strBuilder.append(entry.getValue());
            }

        }


        return strBuilder.toString();
    }

    /**
     * Builds a flat JSON object whose members are all strings, so {id=5} gives {"id":"5"} rather
     * than a number.
     */
    public static String createJsonBodyFromMap(final Map<String, String> bodyParam) {

        final JSONObject json = new JSONObject();
        // Empty or null input yields "{}" rather than an empty string.
        if (bodyParam == null || bodyParam.isEmpty()) {
            return json.toString();
        }

        for (Map.Entry<String, String> entry : bodyParam.entrySet()) {
            try {
                // A failing entry is reported as a non-fatal exception and skipped, so the
                // remaining entries still reach the object.
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                CrashReportManager.sendLogNonFatalException(e);
            }
        }
        return json.toString();
    }

    /**
     * Pass-through to Util.addParamToUrl so subclasses can reach it through this class.
     */
    protected static String addParamToUrl(final String urlStr, final String key, final String value) {
        return Util.addParamToUrl(urlStr, key, value);
    }

    /**
     * Asynchronous GET: the result arrives later on the callback, not when this method returns.
     */
    protected static void getHttpGETResponse(final String userAgent,
                                             final String url,
                                             final String headerKey,
                                             final String headerValue,
                                             final BaseApiCallbackString callback) {

        LogUtil.d(TAG, "getHttpGETResponse() http GET request: " + url
                + " header[" + headerKey + "] = " + headerValue);

        // An empty or null URL is answered at once with -1 and null on the calling thread, before
        // any task starts.
        if (TextUtils.isEmpty(url)) {
            executeCallback(callback, -1, null);
            return;
        }

        // The single optional header becomes a one-entry map; with no key the map stays null and
        // only the connection's default headers are sent.
        Map<String, String> headers = null;
        if(!TextUtils.isEmpty(headerKey)) {
            headers = new HashMap<>();
            headers.put(headerKey, headerValue);
        }

        // The body is null here, so the URL is used unchanged and the connection is not opened for
        // output.
        getHttpResponse(HTTP_METHOD_GET, url, userAgent, headers, null, callback);
    }

    /**
     * Asynchronous POST with no body: because the body is null, doOutput stays false, so only the
     * URL, headers and method reach the server.
     */
    protected static void getHttpPOSTResponse(final String userAgent,
                                              final String url,
                                              final String headerKey,
                                              final String headerValue,
                                              final BaseApiCallbackString callback) {

        LogUtil.d(TAG, "getHttpPOSTResponse() http POST request: " + url
                + " header[" + headerKey + "] = " + headerValue);

        if (TextUtils.isEmpty(url)) {
            executeCallback(callback, -1, null);
            return;
        }

        Map<String, String> headers = null;
        if(!TextUtils.isEmpty(headerKey)) {
            headers = new HashMap<>();
            headers.put(headerKey, headerValue);
        }

        getHttpResponse(HTTP_METHOD_POST, url, userAgent, headers, null, callback);
    }

    /**
     * Routes by scheme and is the only entry here that accepts a body; a GET appends the body to
     * the URL, a POST writes it to the output stream, and other methods ignore it.
     */
    protected static void getHttpResponse(String method,
                                          String url,
                                          String userAgent,
                                          Map<String, String> headers,
                                          String body,
                                          BaseApiCallbackString callback) {

        // The scheme check has to come first, because the TLS branch casts the result of
        // openConnection to HttpsURLConnection.
        if (url.startsWith(HTTPS_SCHEME)) {
            httpSSLResponse(method, url, userAgent, headers, body, callback);
        } else if (url.startsWith(HTTP_SCHEME)) {
            httpResponse(method, url, userAgent, headers, body, callback);
        } else {
            // Any other scheme fails with -1 and null on the calling thread.
            executeCallback(callback, -1, null);
        }
    }

    /**
     * Opens a plain HTTP connection, applies the caller's headers and starts the asynchronous
     * exchange.
     */
    private static void httpResponse(String method,
                                     String url,
                                     String userAgent,
                                     Map<String, String> headers,
                                     String body,
                                     BaseApiCallbackString callback) {

        HttpURLConnection urlConnection;
        try {
            urlConnection = getHttpURLConnection(method,
                    HTTP_METHOD_GET.equalsIgnoreCase(method) && !TextUtils.isEmpty(body) ?
                            url + body : url, userAgent,
                    HTTP_METHOD_POST.equalsIgnoreCase(method) && !TextUtils.isEmpty(body));
        } catch (IOException e) {
            // A malformed URL, a failed openConnection or a rejected method name reports -1 here
            // without starting a task.
            executeCallback(callback, -1, null);
            return;
        }

        // Caller headers are applied after the defaults, and setRequestProperty replaces an
        // existing key, so passing Content-Type or User-Agent overrides the values set when the
        // connection was built.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        // The connection is not yet connected; the task below performs all of the network I/O.
        executeHttpConnection(urlConnection, body, callback);
    }

    /**
     * Same flow as httpResponse, but for https URLs, using the TLS connection builder and runner.
     */
    private static void httpSSLResponse(String method,
                                        String url,
                                        String userAgent,
                                        Map<String, String> headers,
                                        String body,
                                        BaseApiCallbackString callback) {

        HttpsURLConnection urlConnection;
        try {
            urlConnection = getSSLHttpURLConnection(method,
                    HTTP_METHOD_GET.equalsIgnoreCase(method) && !TextUtils.isEmpty(body) ?
                            url + body : url, userAgent,
                    HTTP_METHOD_POST.equalsIgnoreCase(method) && !TextUtils.isEmpty(body));
        } catch (IOException e) {
            executeCallback(callback, -1, null);
            return;
        }

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        executeSSLHttpConnection(urlConnection, body, callback);
    }

    /**
     * Creates an unconnected connection with fixed defaults; no traffic happens until the runner
     * writes the body or asks for the response code.
     */
    private static HttpURLConnection getHttpURLConnection(final String method,
                                                          final String strUrl,
                                                          final String userAgent,
                                                          final boolean doOutput) throws IOException {

        final URL url = new URL(strUrl);
        final HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        // Every request is labelled as UTF-8 JSON, whatever the body format, unless a caller
        // header replaces it.
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        if (!TextUtils.isEmpty(userAgent)) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
        // setRequestMethod throws ProtocolException, an IOException, for an unknown method name,
        // and the caller turns that into a -1 result.
        conn.setRequestMethod(method);
        // 15 * 1000 ms allows 15 seconds to connect and, separately, up to 15 seconds of silence
        // while reading.
        conn.setConnectTimeout(15 * 1000);
        conn.setReadTimeout(15 * 1000);
        conn.setDoOutput(doOutput);
        // Redirects are not followed, so a 3xx status and its body are returned to the caller as
        // the result.
        conn.setInstanceFollowRedirects(false);

        return conn;
    }

    /**
     * TLS twin of getHttpURLConnection with two extra default headers; the cast holds because an
     * https URL opens an HttpsURLConnection.
     */
    private static HttpsURLConnection getSSLHttpURLConnection(final String method,
                                                              final String strUrl,
                                                              final String userAgent,
                                                              final boolean doOutput) throws IOException {

        final URL url = new URL(strUrl);
        final HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        // Asks the server for an uncompressed body, so the bytes read later are the plain text.
        conn.setRequestProperty("Accept-Encoding", "identity");
        // Asks the server to close the connection after this response rather than keep it alive.
        conn.setRequestProperty("connection", "close");
        if (!TextUtils.isEmpty(userAgent)) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
        conn.setRequestMethod(method);
        conn.setConnectTimeout(15 * 1000);
        conn.setReadTimeout(15 * 1000);
        conn.setDoOutput(doOutput);
        conn.setInstanceFollowRedirects(false);

        return conn;
    }

    /**
     * Runs the exchange on an AsyncTask worker thread, then delivers the result from
     * onPostExecute, which AsyncTask runs on the main thread.
     */
    private static void executeHttpConnection(final HttpURLConnection urlConnection,
                                               final String body,
                                               final BaseApiCallbackString callback) {

        // A null connection is only logged; the callback is never called for it.
        if (urlConnection == null) {
            LogUtil.e(TAG, "executeHttpConnection() : HttpURLConnection is NULL.");
            return;
        }

        LogUtil.d(TAG, "executeHttpConnection() START");

        new AsyncTask<Void, Void, BaseApiResponse>() {
            @SuppressWarnings("deprecation")
            @Override
            protected BaseApiResponse doInBackground(Void... params) {

                // Stays null after every caught exception, and onPostExecute turns that null into
                // -1.
                BaseApiResponse apiResponse = null;

                try {
                    // initialize
                    int responseCode;
                    String responseString;

                    // Request URL and headers are logged only in debug builds;
                    // getRequestProperties is only allowed before the connection is made, so this
                    // step has to come first.
                    if (BaseConfig.isDebug()) {
                        LogUtil.d(TAG, "[ REQUEST-URL    ]: " + urlConnection.getURL().toString());
                        Map<String, List<String>> head = urlConnection.getRequestProperties();
                        for (Map.Entry<String, List<String>> entry : head.entrySet()) {
                            LogUtil.d(TAG, "[ REQUEST-HEADER ]: " + entry.getKey() + " : " + entry.getValue());
                        }
                    }

                    // A null body is treated as empty so that its byte length can be taken below.
                    String strBody = "";
                    if (!TextUtils.isEmpty(body)) {
                        strBody = body;
                    }
                    // Only connections built with doOutput true, which means a POST with a
                    // non-empty body, write anything.
                    if (urlConnection.getDoOutput() == true) {
                        // Fixed-length mode needs the byte count, not the character count, and
                        // must be set before getOutputStream connects; "é" counts as 2 UTF-8
                        // bytes, not 1.
                        urlConnection.setFixedLengthStreamingMode(strBody.getBytes(ENCODE).length);
                        OutputStream out = urlConnection.getOutputStream();
                        out.write(strBody.getBytes(ENCODE));
                        LogUtil.d(TAG, "[ REQUEST-BODY   ]: " + strBody);
                    }

                    // response code
                    responseCode = urlConnection.getResponseCode();
                    LogUtil.d(TAG, "responseCode = " + responseCode);

                    BufferedReader bufferedReader = null;
                    // Statuses from 200 to 399 are read from the input stream and anything else
                    // from the error stream; because redirects are disabled, a 3xx lands here as a
                    // normal response.
                    if (responseCode >= 200 && responseCode < 400) {
                        bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), ENCODE));
                    } else {
                        bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream(), ENCODE));
                    }

                    StringBuilder jsonStrBuilder = new StringBuilder();
                    String line;
                    // Lines are joined without their terminators, so a body "a\nb" comes back as
                    // "ab".
                    while ((line = bufferedReader.readLine()) != null) {
                        jsonStrBuilder.append(line);
                    }
                    // Closing the reader also closes the underlying stream; if readLine throws,
                    // the disconnect in finally still releases the connection.
                    bufferedReader.close();
                    responseString = jsonStrBuilder.toString();

                    LogUtil.d(TAG, "[ RECEIVED (" + responseCode + ") ]: " + responseString);

                    // An empty body still counts as a result when the status is 200; any other
                    // status with an empty body, such as 204 or 404, ends as -1.
                    if (TextUtils.isEmpty(responseString) && responseCode != HttpURLConnection.HTTP_OK) {
                        return null;

                    } else {
                        apiResponse = new BaseApiResponse();
                        apiResponse.setStatusCode(responseCode);
                        apiResponse.setResponseString(responseString);
                    }

                } catch (javax.net.ssl.SSLHandshakeException e) {
                    // Each handler logs the URL and reports a non-fatal exception, and all of them
                    // leave apiResponse null, so the callback gets -1 whichever exception
                    // occurred.
                    LogUtil.e(TAG, "executeHttpConnection() : SSLHandshakeException Occurred. : " + e.getMessage() + ", [URL] " + urlConnection.getURL().toString(), e);
                    CrashReportManager.sendLogNonFatalException(e);
                } catch (SocketTimeoutException e) {
                    LogUtil.e(TAG, "executeHttpConnection() : SocketTimeoutException Occurred. : " + e.getMessage() + ", [URL] " + urlConnection.getURL().toString(), e);
                    CrashReportManager.sendLogNonFatalException(e);
                } catch (EOFException e) {
                    LogUtil.e(TAG, "executeHttpConnection() : EOFException Occurred. : " + e.getMessage() + ", [URL] " + urlConnection.getURL().toString(), e);
                    CrashReportManager.sendLogNonFatalException(e);
                } catch (IOException e) {
                    LogUtil.e(TAG, "executeHttpConnection() : IOException Occurred. : " + e.getMessage() + ", [URL] " + urlConnection.getURL().toString(), e);
                    CrashReportManager.sendLogNonFatalException(e);
                } catch (NullPointerException e) {
                    // This also catches an error status that has no body: getErrorStream then
                    // returns null, and the reader constructor rejects the null stream.
                    LogUtil.e(TAG, "executeHttpConnection() : NullPointerException Occurred. : " + e.getMessage() + ", [URL] " + urlConnection.getURL().toString(), e);
                    CrashReportManager.sendLogNonFatalException(e);
                } finally {
                    // 接続解除
                    urlConnection.disconnect();
                }

                return apiResponse;
            }

            @Override
            protected void onPostExecute(BaseApiResponse result) {

                LogUtil.d(TAG, "executeHttpConnection() : AsyncTask onPostExecute() START");

                // A null from the background step, whether from a caught exception or from an
                // empty non-200 body, becomes -1 with null.
                if (result == null) {
                    if (callback != null) {
                        executeCallback(callback, -1, null);
                    }

                } else {
                    // Otherwise the status and body text pass through unchanged, including error
                    // statuses that carried a body.
                    if (callback != null) {
                        LogUtil.d(TAG, "executeHttpConnection() : http response: " + result.getResponseString());
                        executeCallback(callback, result.getStatusCode(), result.getResponseString());
                    }
                }
            }
        }.execute();

    }

    /**
     * TLS twin of executeHttpConnection, with the same steps, the same failure mapping to -1, and
     * its own log labels.
     */
    private static void executeSSLHttpConnection(final HttpsURLConnection urlConnection,
                                                 final String body,
                                                 final BaseApiCallbackString callback) {

        if (urlConnection == null) {
            LogUtil.e(TAG, "executeSSLHttpConnection() : HttpsURLConnection is NULL.");
            return;
        }

        LogUtil.d(TAG, "executeSSLHttpConnection() START");

        new AsyncTask<Void, Void, BaseApiResponse>() {
            @SuppressWarnings("deprecation")
            @Override
            protected BaseApiResponse doInBackground(Void... params) {

                BaseApiResponse apiResponse = null;

                try {
                    // initialize
                    int responseCode;
                    String responseString;

                    if (BaseConfig.isDebug()) {
                        LogUtil.d(TAG, "[ REQUEST-URL    ]: " + urlConnection.getURL().toString());
                        Map<String, List<String>> head = urlConnection.getRequestProperties();
                        for (Map.Entry<String, List<String>> entry : head.entrySet()) {
                            LogUtil.d(TAG, "[ REQUEST-HEADER ]: " + entry.getKey() + " : " + entry.getValue());
                        }
                    }

                    String strBody = "";
                    if (!TextUtils.isEmpty(body)) {
                        strBody = body;
                    }
                    if (urlConnection.getDoOutput() == true) {
                        urlConnection.setFixedLengthStreamingMode(strBody.getBytes(ENCODE).length);
                        OutputStream out = urlConnection.getOutputStream();
                        out.write(strBody.getBytes(ENCODE));
                        LogUtil.d(TAG, "[ REQUEST-BODY   ]: " + strBody);
                    }

                    // response code
                    responseCode = urlConnection.getResponseCode();
                    LogUtil.d(TAG, "responseCode = " + responseCode);

                    BufferedReader bufferedReader = null;
                    if (responseCode >= 200 && responseCode < 400) {
                        bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), ENCODE));
                    } else {
                        bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream(), ENCODE));
                    }

                    StringBuilder jsonStrBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        jsonStrBuilder.append(line);
                    }
                    bufferedReader.close();
                    responseString = jsonStrBuilder.toString();

                    LogUtil.d(TAG, "[ RECEIVED (" + responseCode + ") ]: " + responseString);

                    // Same empty-body rule as the plain runner: an empty body with any status
                    // other than 200 becomes a failure.
                    if (TextUtils.isEmpty(responseString) && responseCode != HttpURLConnection.HTTP_OK) {
                        return null;

                    } else {
                        apiResponse = new BaseApiResponse();
                        apiResponse.setStatusCode(responseCode);
                        apiResponse.setResponseString(responseString);
                    }

                } catch (javax.net.ssl.SSLHandshakeException e) {
                    LogUtil.e(TAG, "executeSSLHttpConnection() : SSLHandshakeException Occurred. : " + e.getMessage() + ", [URL] " + urlConnection.getURL().toString(), e);
                    CrashReportManager.sendLogNonFatalException(e);
                } catch (SocketTimeoutException e) {
                    LogUtil.e(TAG, "executeSSLHttpConnection() : SocketTimeoutException Occurred. : " + e.getMessage() + ", [URL] " + urlConnection.getURL().toString(), e);
                    CrashReportManager.sendLogNonFatalException(e);
                } catch (EOFException e) {
                    LogUtil.e(TAG, "executeSSLHttpConnection() : EOFException Occurred. : " + e.getMessage() + ", [URL] " + urlConnection.getURL().toString(), e);
                    CrashReportManager.sendLogNonFatalException(e);
                } catch (IOException e) {
                    LogUtil.e(TAG, "executeSSLHttpConnection() : IOException Occurred. : " + e.getMessage() + ", [URL] " + urlConnection.getURL().toString(), e);
                    CrashReportManager.sendLogNonFatalException(e);
                } catch (NullPointerException e) {
                    LogUtil.e(TAG, "executeSSLHttpConnection() : NullPointerException Occurred. : " + e.getMessage() + ", [URL] " + urlConnection.getURL().toString(), e);
                    CrashReportManager.sendLogNonFatalException(e);
                } finally {
                    // 接続解除
                    urlConnection.disconnect();
                }

                return apiResponse;
            }

            @Override
            protected void onPostExecute(BaseApiResponse result) {

                LogUtil.d(TAG, "executeSSLHttpConnection() : AsyncTask onPostExecute() START");

                // A null result and a missing callback are handled exactly as in the plain runner.
                if (result == null) {
                    if (callback != null) {
                        executeCallback(callback, -1, null);
                    }
                } else {
                    if (callback != null) {
                        LogUtil.d(TAG, "executeSSLHttpConnection() : http response: " + result.getResponseString());
                        executeCallback(callback, result.getStatusCode(), result.getResponseString());
                    }
                }
            }
        }.execute();

    }

    /**
     * Blocking GET: the callback runs on the calling thread before this returns, so it has to be
     * called off the main thread, where Android rejects network I/O.
     */
    protected static void getHttpGETResponseSync(final String userAgent,
                                                 final String url,
                                                 final String headerKey,
                                                 final String headerValue,
                                                 final BaseApiCallbackString callback) {
        if (TextUtils.isEmpty(url)) {
            // This path reports failures with 0 instead of the -1 used by the asynchronous
            // requests.
            executeCallback(callback, 0, null);
            return;
        }

        // Routing mirrors getHttpResponse, but this path always sends a GET without a body.
        if (url.startsWith(HTTPS_SCHEME)) {
            httpSSLResponseSync(userAgent, url, headerKey, headerValue, callback);
        } else if (url.startsWith(HTTP_SCHEME)) {
            httpResponseSync(userAgent, url, headerKey, headerValue, callback);
        } else {
            executeCallback(callback, 0, null);
        }
    }

    /**
     * Builds a plain GET connection without output, adds the one optional header and runs the
     * exchange synchronously.
     */
    private static void httpResponseSync(String userAgent, String url, String headerKey, String headerValue,
                                         BaseApiCallbackString callback) {

        HttpURLConnection urlConnection;
        try {
            urlConnection = getHttpURLConnection("GET", url, userAgent, false);
        } catch (IOException e) {
            executeCallback(callback, 0, null);
            return;
        }

        // With an empty key no extra header is set, and the value on its own is ignored.
        if (!TextUtils.isEmpty(headerKey)) {
            urlConnection.setRequestProperty(headerKey, headerValue);
        }

        executeHttpConnectionSync(urlConnection, null, callback);
    }

    /**
     * TLS twin of httpResponseSync.
     */
    private static void httpSSLResponseSync(String userAgent, String url, String headerKey, String headerValue,
                                            BaseApiCallbackString callback) {

        HttpsURLConnection urlConnection;
        try {
            urlConnection = getSSLHttpURLConnection("GET", url, userAgent, false);
        } catch (IOException e) {
            executeCallback(callback, 0, null);
            return;
        }

        if (!TextUtils.isEmpty(headerKey)) {
            urlConnection.setRequestProperty(headerKey, headerValue);
        }

        executeSSLHttpConnectionSync(urlConnection, null, callback);
    }

    /**
     * Performs the exchange on the current thread and calls the callback before returning; error
     * statuses pass through with their body rather than becoming failures.
     */
    private static void executeHttpConnectionSync(final HttpURLConnection urlConnection,
                                                  final String body,
                                                  final BaseApiCallbackString callback) {

        // A null connection is only logged, and the callback is not called.
        if (urlConnection == null) {
            LogUtil.e(TAG, "executeHttpConnectionSync() : HttpURLConnection is NULL.");
            return;
        }

        LogUtil.d(TAG, "executeHttpConnectionSync() START");

        try {
            // initialize
            int responseCode;
            String responseString;

            if (BaseConfig.isDebug()) {
                // Unlike the asynchronous runners, this debug log also includes the request
                // method.
                LogUtil.d(TAG, "[ REQUEST-URL    ]: " + urlConnection.getRequestMethod() + " " + urlConnection.getURL().toString());
                Map<String, List<String>> head = urlConnection.getRequestProperties();
                for (Map.Entry<String, List<String>> entry : head.entrySet()) {
                    LogUtil.d(TAG, "[ REQUEST-HEADER ]: " + entry.getKey() + " : " + entry.getValue());
                }
            }

            String strBody = "";
            if (!TextUtils.isEmpty(body)) {
                strBody = body;
            }
            // Set only when there is output: a GET refuses a streaming mode.
            if (urlConnection.getDoOutput() == true) {
                urlConnection.setFixedLengthStreamingMode(strBody.getBytes(ENCODE).length);
                OutputStream out = urlConnection.getOutputStream();
                out.write(strBody.getBytes(ENCODE));
                LogUtil.d(TAG, "[ REQUEST-BODY   ]: " + strBody);
            }

            // response code
            responseCode = urlConnection.getResponseCode();

            BufferedReader bufferedReader = null;
            if (responseCode >= 200 && responseCode < 400) {
                bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), ENCODE));
            } else if (urlConnection.getErrorStream() != null) {
                bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream(), ENCODE));
            } else {
                // An error status without a body has no error stream: the body is empty.
                bufferedReader = new BufferedReader(new StringReader(""));
            }

            // As in the asynchronous runners, line breaks are dropped when the lines are joined.
            StringBuilder jsonStrBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                jsonStrBuilder.append(line);
            }
            bufferedReader.close();
            responseString = jsonStrBuilder.toString();

            LogUtil.d(TAG, "[ RECEIVED (" + responseCode + ") ]: " + responseString);
            // Every status is reported here, including a non-200 status with an empty body, which
            // the asynchronous runners would turn into a failure.
            executeCallback(callback, responseCode, responseString);

        } catch (SocketTimeoutException e) {
            // A timeout is not sent to crash reporting, unlike other I/O failures; the callback
            // gets 0 and the exception message, which may be null.
            LogUtil.e(TAG, "executeHttpConnectionSync() : SocketTimeoutException Occured. : " + e.getMessage(), e);
            executeCallback(callback, 0, e.getMessage());
            return;
        } catch (IOException e) {
            // Covers connection, TLS handshake and stream failures, since all of them are
            // IOExceptions, and passes the message on as the response string.
            LogUtil.e(TAG, "executeHttpConnectionSync() : IOException Occured. : " + e.getMessage(), e);
            CrashReportManager.sendLogNonFatalException(e);
            executeCallback(callback, 0, e.getMessage());
        } finally {
            // 接続解除
            urlConnection.disconnect();
        }
    }

    /**
     * TLS twin of executeHttpConnectionSync, with identical result and failure handling.
     */
    private static void executeSSLHttpConnectionSync(final HttpsURLConnection urlConnection,
                                                     final String body,
                                                     final BaseApiCallbackString callback) {

        if (urlConnection == null) {
            LogUtil.e(TAG, "executeSSLHttpConnectionSync() : HttpsURLConnection is NULL.");
            return;
        }

        LogUtil.d(TAG, "executeSSLHttpConnectionSync() START");

        try {
            // initialize
            int responseCode;
            String responseString;

            if (BaseConfig.isDebug()) {
                LogUtil.d(TAG, "[ REQUEST-URL    ]: " + urlConnection.getRequestMethod() + " " + urlConnection.getURL().toString());
                Map<String, List<String>> head = urlConnection.getRequestProperties();
                for (Map.Entry<String, List<String>> entry : head.entrySet()) {
                    LogUtil.d(TAG, "[ REQUEST-HEADER ]: " + entry.getKey() + " : " + entry.getValue());
                }
            }

            String strBody = "";
            if (!TextUtils.isEmpty(body)) {
                strBody = body;
            }
            // Set only when there is output: a GET refuses a streaming mode.
            if (urlConnection.getDoOutput() == true) {
                urlConnection.setFixedLengthStreamingMode(strBody.getBytes(ENCODE).length);
                OutputStream out = urlConnection.getOutputStream();
                out.write(strBody.getBytes(ENCODE));
                LogUtil.d(TAG, "[ REQUEST-BODY   ]: " + strBody);
            }

            // response code
            responseCode = urlConnection.getResponseCode();

            BufferedReader bufferedReader = null;
            if (responseCode >= 200 && responseCode < 400) {
                bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), ENCODE));
            } else if (urlConnection.getErrorStream() != null) {
                bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream(), ENCODE));
            } else {
                // An error status without a body has no error stream: the body is empty.
                bufferedReader = new BufferedReader(new StringReader(""));
            }

            StringBuilder jsonStrBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                jsonStrBuilder.append(line);
            }
            bufferedReader.close();
            responseString = jsonStrBuilder.toString();

            LogUtil.d(TAG, "[ RECEIVED (" + responseCode + ") ]: " + responseString);
            executeCallback(callback, responseCode, responseString);

        } catch (SocketTimeoutException e) {
            LogUtil.e(TAG, "executeSSLHttpConnectionSync() : SocketTimeoutException Occured. : " + e.getMessage(), e);
            executeCallback(callback, 0, e.getMessage());
            return;
        } catch (IOException e) {
            LogUtil.e(TAG, "executeSSLHttpConnectionSync() : IOException Occured. : " + e.getMessage(), e);
            CrashReportManager.sendLogNonFatalException(e);
            executeCallback(callback, 0, e.getMessage());
        } finally {
            // 接続解除
            urlConnection.disconnect();
        }
    }

    /**
     * Every report in this class goes through here, so a null callback drops the result without
     * any error.
     */
    private static void executeCallback(final BaseApiCallbackString callback, final int responseCode, final String responseJson) {
        if (callback != null) {
            callback.onFinish(responseCode, responseJson);
        }

        return;
    }

}
