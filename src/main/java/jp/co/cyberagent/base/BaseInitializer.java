/*
 * Static helpers for Base startup and shutdown. postInitialize queues InitRunnable on the main
 * handler. initializePlugins runs on the executor thread: it completes the user agent, reads the
 * advertising id and starts creation of every non-null registered plugin, then hands their joined
 * result to InitCallback. postShutdown queues ShutdownRunnable on the main handler.
 */
package jp.co.cyberagent.base;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.util.VersionUtil;

final class BaseInitializer {

    static final String TAG = BaseInitializer.class.getSimpleName();

    private BaseInitializer() {
        super();
    }

    public static void postInitialize(Base base, BaseExecutor executor) {
        final Context context = base.getContext();
        final Runnable action = new InitRunnable(context, base, executor);

        Base.MAIN_HANDLER.post(action);
    }

    public static void initializePlugins(Base base) {
        final Context context = base.getContext();

        final BaseSettings settings = base.mSettings;

        // Extends the WebView agent that InitRunnable stored and replaces it with the longer
        // string.
        settings.mUserAgent
                = buildUserAgent(base.getContext(), settings);

        settings.mAdvertisingId = OptOutChecker.getAdvertisingId(context);

        final List promises = new ArrayList();

        for (Map.Entry<?, Plugin> entry : base.mPlugins.entrySet()) {
            final Plugin plugin = entry.getValue();

            if (plugin != null) {
                promises.add(plugin.create(context, base));
            }
        }

        Async.all(promises).done(new InitCallback(base));
    }

    public static void postShutdown() {
        Base.MAIN_HANDLER.post(new ShutdownRunnable());
    }

    static void setupCookies(Context context) {
        if (!VersionUtil.isLollipopOrLater()) {
            CookieSyncManager.createInstance(context);
        }
    }

    static String readUserAgent(Context context) {
        // XXX: WebView settings must use in the UI thread.
        final WebView webView = new WebView(context);
        final String userAgent = webView.getSettings().getUserAgentString();

        // Destroyed right after reading, because it is created only to obtain the default user
        // agent.
        webView.destroy();

        return userAgent;
    }

    private static String buildUserAgent(Context context, BaseSettings settings) {
        final StringBuilder sb = new StringBuilder(300);

        sb.append(settings.mUserAgent);

        if (!TextUtils.isEmpty(settings.mAppUserAgent)) {
            sb.append(' ').append(settings.mAppUserAgent);
        }

        final String parrotAppId = settings.getParrotAppId();
        final String appVersion = VersionUtil.getAppVersionName(context);

        // Appends a fixed CaBase/1.0 token holding the literal 1.1.1, the app id and the app
        // version, separated by semicolons; a null id or version leaves its field empty. For
        // example, agent X, app agent Y, a null id and version 2.0 give "X Y CaBase/1.0
        // (1.1.1;;2.0)".
        sb.append(" CaBase/1.0 (").append("1.1.1").append(';');
        sb.append(parrotAppId != null ? parrotAppId : "").append(';');
        sb.append(appVersion != null ? appVersion : "");
        sb.append(')');

        return sb.toString();
    }
}
