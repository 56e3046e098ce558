/*
 * Sends a batch of loaded logs to the tracking API and passes the same array on once the call
 * succeeds.
 */
package jp.co.cyberagent.base;

import android.support.annotation.NonNull;

import java.util.List;

import jp.co.cyberagent.base.api.ApiAsync;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.dto.mine.SysLog;

class SysLogSendFilter implements AsyncFilter<List<SysLog>, SysLog[], ApiException> {

    final SysLogBuilder builder;
    SysLogSendFilter(SysLogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public Async<SysLog[], ApiException> filter(List<SysLog> result) {
        return sendLogs(result);
    }

    public Async<SysLog[], ApiException> sendLogs(@NonNull List<SysLog> result) {
        // An empty list resolves to SysLogBuilder.EMPTY_LOG without calling the API or changing
        // mSentLogs.
        if (result.size() == 0) {
            return Async.resolve(SysLogBuilder.EMPTY_LOG);
        }
        final SysLog[] output = result.toArray(new SysLog[result.size()]);
        // Stored before the request so SysLogErrorFilter can resolve with this batch on a client
        // error.
        builder.mSentLogs = output;
        // The chain resolves with output, not with the API result.
        return ApiAsync.when(builder.mMineApi.trackLogs(output)).then(Async.when(output));
    }
}
