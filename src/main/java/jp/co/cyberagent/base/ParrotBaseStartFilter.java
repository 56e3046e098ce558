/*
 * Turns the outcome of a device-returning API call into a plain Async. An ApiException rejects the
 * chain with that error. Otherwise the returned ParrotDevice is ignored and the chain resolves
 * with no value.
 */
package jp.co.cyberagent.base;

import android.content.Context;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.BiFilter;
import jp.co.cyberagent.base.dto.ParrotDevice;

class ParrotBaseStartFilter implements BiFilter<ParrotDevice, ApiException, Async<Void, AsyncException>> {

    final ParrotBase parrotBase;
    final Context context;
    final Base base;

    ParrotBaseStartFilter(ParrotBase parrotBase, Context context, Base base) {
        this.parrotBase = parrotBase;
        this.context = context;
        this.base = base;
    }

    @Override
    public Async<Void, AsyncException> filter(ParrotDevice parrotDevice, ApiException ex) {
        if (ex != null) {
            return Async.reject(ex);
        }

        return Async.resolveVoid();
    }
}
