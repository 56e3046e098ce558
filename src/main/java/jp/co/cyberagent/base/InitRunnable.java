/*
 * Main-thread part of startup: sets up cookies, stores the WebView user agent in the settings and
 * initializes ClientIpUtil.
 */
package jp.co.cyberagent.base;

import android.content.Context;

final class InitRunnable implements Runnable {

    final Context context;
    final Base base;
    final BaseExecutor executor;

    InitRunnable(Context context, Base base, BaseExecutor executor) {
        this.context = context;
        this.base = base;
        this.executor = executor;
    }

    @Override
    public void run() {
        BaseInitializer.setupCookies(context);

        base.mSettings.mUserAgent = BaseInitializer.readUserAgent(context);

        ClientIpUtil.initialize(context);

        // Called last, so plugin launching on the executor sees the user agent stored above.
        executor.start(base);
    }
}
