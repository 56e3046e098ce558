/*
 * Chain step that receives an API result together with its error. An error rejects the chain with
 * that same ApiException. On success the chain continues into ParrotBase.onCreate with the stored
 * context and Base, and the Async that call returns becomes the result.
 */
package jp.co.cyberagent.base;

import android.content.Context;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.BiFilter;

class ParrotBaseCreateFilter implements BiFilter<Void, ApiException, Async<Void, AsyncException>> {

    final ParrotBase parrotBase;
    final Context context;
    final Base base;

    ParrotBaseCreateFilter(ParrotBase parrotBase, Context context, Base base) {
        this.parrotBase = parrotBase;
        this.context = context;
        this.base = base;
    }

    @Override
    public Async<Void, AsyncException> filter(Void aVoid, ApiException ex) {
        if (ex != null) {
            return Async.reject(ex);
        }

        return parrotBase.onCreate(context, base);
    }
}
