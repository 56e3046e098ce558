/*
 * Turns a fetched batch of action logs into an array, records it on the builder as the sent logs
 * and uploads it with the Mine API's trackLogs; the resulting async yields that same array. An
 * empty batch resolves at once with EMPTY_LOG and makes no API call.
 */
package jp.co.cyberagent.base;

import android.support.annotation.NonNull;

import java.util.List;

import jp.co.cyberagent.base.api.ApiAsync;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.dto.mine.ActionLog;

class ActionLogUploadFilter implements AsyncFilter<List<ActionLog>, ActionLog[], ApiException> {

    final ActionLogBuilder builder;

    ActionLogUploadFilter(ActionLogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public Async<ActionLog[], ApiException> filter(@NonNull List<ActionLog> logs) {
        Async<ActionLog[], ApiException> ret;

        if (logs.size() == 0) {
            ret = Async.resolve(ActionLogBuilder.EMPTY_LOG);
        } else {
            final ActionLog[] array = logs.toArray(new ActionLog[logs.size()]);
            // Stored before the call so that an error filter can resolve with this array if the
            // send fails.
            builder.mSentLogs = array;

            // After trackLogs resolves, the chain yields the same array that was sent.
            ret = ApiAsync.when(builder.mMineApi.trackLogs(array)).then(Async.when(array));
        }

        return ret;
    }
}
