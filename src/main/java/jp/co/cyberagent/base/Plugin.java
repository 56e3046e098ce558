/*
 * Base class for optional Base plugins: the package-level create step forwards to onCreate, whose
 * Async reports when startup work is done, and the helpers reach the running Base through
 * Base.to().
 */
package jp.co.cyberagent.base;

import android.content.Context;
import android.support.annotation.NonNull;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.Either;

/**
 * Baseにプラグインされるオプションのために {@link Base} に対して
 * 作成・開始のライフサイクルイベントを受け取るためのクラス
 */
public abstract class Plugin {

    @NonNull
    protected static <T extends Plugin> T getPlugin(@NonNull final Class<T> pluginClass) {
        return Base.to().getPlugin(pluginClass);
    }

    /**
     * A null callback is skipped; otherwise the Either's right side is passed as the value and its
     * left side as the error.
     */
    protected static <T> void callback(Callback<T, ApiException> callback, Either<T, ApiException> result) {
        if (callback == null) return;
        callback.onResult(result.right(), result.left());
    }

    /**
     * within package, can override this method
     */
    Async<Void, AsyncException> create(final Context context, final Base base) {
        // Package-private, so only code in this package can override this step; by default it just
        // runs onCreate.
        return onCreate(context, base);
    }

    @NonNull
    protected Async<Void, AsyncException> onCreate(Context context, Base base) {
        // Plugins with no startup work inherit this already resolved result.
        return Async.resolveVoid();
    }

    /**
     * Called with an executed task.
     * Defaults do nothing.
     *
     * @param task task
     */
    protected void onExecuteTask(Object task) {
    }

    @NonNull
    protected Context getContext() {
        return Base.to().getContext();
    }

    @NonNull
    protected Base getBase() {
        return Base.to();
    }

    @NonNull
    protected BaseSettings getSettings() {
        return Base.to().getSettings();
    }
}
