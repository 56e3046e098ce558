/*
 * Decides how the log pipeline continues after sending: with no exception the logs pass on, a
 * client error is logged and resolved with the builder's stored sent batch, and any other error
 * rejects.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.BiFilter;
import jp.co.cyberagent.base.dto.mine.SysLog;
import jp.co.cyberagent.base.util.BLog;

class SysLogErrorFilter implements BiFilter<SysLog[], ApiException, Async<SysLog[], ApiException>> {

    final SysLogBuilder builder;
    SysLogErrorFilter(SysLogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public Async<SysLog[], ApiException> filter(SysLog[] logs, ApiException e) {
        return handleSendError(logs, e);
    }

    public Async<SysLog[], ApiException> handleSendError(SysLog[] logs, ApiException e) {
        if (e != null) {
            if (e.isClientError()) {
                BLog.v(SysLogBuilder.TAG, "Client error: { code=%s, status=%s, message=\"%s\", domainId=\"%s\" }"
                        , e.getCode(), e.getStatus(), e.getMessage(), e.getDomainId());
                // Resolves with builder.mSentLogs, the array SysLogSendFilter stored before
                // sending, not with the incoming logs.
                return Async.resolve(builder.mSentLogs);
            } else {
                return Async.reject(e);
            }
        }

        return Async.resolve(logs);
    }
}
