/*
 * Decides how the log upload chain goes on after a send. Success passes the logs through
 * unchanged. A client-side API error is logged and treated as handled by resolving with the
 * builder's sent logs. Any other error is passed on as a rejection.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.BiFilter;
import jp.co.cyberagent.base.dto.mine.ActionLog;
import jp.co.cyberagent.base.util.BLog;

class ActionLogErrorFilter implements BiFilter<ActionLog[], ApiException, Async<ActionLog[], ApiException>> {

    final ActionLogBuilder builder;

    ActionLogErrorFilter(ActionLogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public Async<ActionLog[], ApiException> filter(ActionLog[] logs, ApiException exception) {
        Async<ActionLog[], ApiException> ret;

        if (exception != null) {
            if (exception.isClientError()) {
                BLog.v(
                        ActionLogBuilder.TAG,
                        "Client error: { code=%s, status=%s, message=\"%s\", domainId=\"%s\" }",
                        exception.getCode(),
                        exception.getStatus(),
                        exception.getMessage(),
                        exception.getDomainId());

                // builder.mSentLogs is the array that ActionLogUploadFilter stores before calling
                // trackLogs, so resolving with it lets the chain continue as if that send had
                // succeeded.
                ret = Async.resolve(builder.mSentLogs);
            } else {
                ret = Async.reject(exception);
            }
        } else {
            ret = Async.resolve(logs);
        }

        return ret;
    }
}
