/*
 * Collects the settings for creating a Base: environment, plugins in insertion order, a debug flag
 * and an optional completion callback. It then hands itself to Base.create. The context is kept as
 * the application context.
 */
package jp.co.cyberagent.base;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.base.async.AsyncException;

class BaseBuilderImpl implements BaseBuilder {

    final List<Plugin> plugins = new ArrayList<Plugin>();

    final Context context;

    Base.Environment environment;
    String appIdentifier;

    boolean debug;

    Callback<Void, AsyncException> callback;

    BaseBuilderImpl(@NonNull Context context) {
        // Keeping the application context means the builder never holds a shorter-lived context
        // such as an Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    @NonNull
    public BaseBuilder setEnvironment(Base.Environment environment) {
        this.environment = environment;

        return this;
    }

    @Override
    @NonNull
    public BaseBuilder plugin(Plugin plugin) {
        plugins.add(plugin);

        return this;
    }

    @Override
    @NonNull
    public BaseBuilder setDebug(boolean debug) {
        this.debug = debug;

        return this;
    }

    @Override
    @NonNull
    public Base create() {
        return Base.create(this);
    }

    @Override
    @NonNull
    public Base create(Callback<Void, AsyncException> callback) {
        // Stored first so it is already on the builder when Base.create receives it.
        this.callback = callback;

        return create();
    }
}
