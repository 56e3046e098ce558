/*
 * Receives the joined result of plugin creation and logs success or failure. It then tells the
 * Base to complete initialization in either case, passing the exception, which is null on success.
 */
package jp.co.cyberagent.base;

import java.util.List;

import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.util.BLog;

final class InitCallback implements Callback<List<Void>, AsyncException> {

    final Base base;

    InitCallback(Base base) {
        this.base = base;
    }

    @Override
    public void onResult(List<Void> results, AsyncException exception) {
        handleInitResult(results, exception);
    }

    public void handleInitResult(List<Void> results, AsyncException exception) {
        if (exception != null) {
            BLog.e(BaseInitializer.TAG, "Base initialization failed with exception: %s", exception);
        } else {
            BLog.d(BaseInitializer.TAG, "Base initialization succeeded: %s", base);
        }

        base.completeInitialize(exception);
    }
}
