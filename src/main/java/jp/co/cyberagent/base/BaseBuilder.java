/*
 * Declares the chained setup of Base: each setter returns a BaseBuilder so calls chain, and
 * create, optionally with a Void/AsyncException callback, yields the Base.
 */
package jp.co.cyberagent.base;

import android.support.annotation.NonNull;

import jp.co.cyberagent.base.async.AsyncException;

/**
 * Configures and creates {@link Base}.
 */
public interface BaseBuilder {
    @NonNull
    BaseBuilder setEnvironment(Base.Environment environment);

    @NonNull
    BaseBuilder plugin(Plugin plugin);

    @NonNull
    BaseBuilder setDebug(boolean debug);

    @NonNull
    Base create();

    @NonNull
    Base create(Callback<Void, AsyncException> callback);
}
