/*
 * Deletes each log in the array from the local DAO by id, calling done() on each delete in turn,
 * and reports true; an empty array returns true without touching the DAO, and logs must be
 * non-null.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.async.Filter;
import jp.co.cyberagent.base.dto.mine.SysLog;

class SysLogDeleteFilter implements Filter<SysLog[], Boolean> {

    final SysLogBuilder builder;
    SysLogDeleteFilter(SysLogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public Boolean filter(SysLog[] logs) {
        return deleteLogs(logs);
    }

    public Boolean deleteLogs(SysLog[] logs) {
        if (logs.length == 0) {
            return true;
        }

        for (SysLog log : logs) {
            builder.mAsyncDaoAdapter.delete(log.getId()).done();
        }
        return true;
    }
}
