/*
 * A BaseBuilder whose setters ignore their arguments and return itself, and whose create methods
 * both return Base.to() without using any settings.
 */
package jp.co.cyberagent.base;

import android.support.annotation.NonNull;

import jp.co.cyberagent.base.async.AsyncException;

class NoOpBaseBuilder implements BaseBuilder {

    @Override
    @NonNull
    public BaseBuilder setEnvironment(Base.Environment env) {
        return this;
    }

    @Override
    @NonNull
    public BaseBuilder plugin(Plugin plugin) {
        return this;
    }

    @Override
    @NonNull
    public BaseBuilder setDebug(boolean debug) {
        return this;
    }

    @Override
    @NonNull
    public Base create() {
        return Base.to();
    }

    @Override
    @NonNull
    public Base create(Callback<Void, AsyncException> callable) {
        // The callback is dropped and never invoked.
        return create();
    }
}
