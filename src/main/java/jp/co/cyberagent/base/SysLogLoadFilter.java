package jp.co.cyberagent.base;

import java.util.List;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.dto.mine.SysLog;

class SysLogLoadFilter implements AsyncFilter<Long, List<SysLog>, ApiException> {

    final SysLogBuilder builder;
    SysLogLoadFilter(SysLogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public Async<List<SysLog>, ApiException> filter(Long result) {
        return loadLogs(result);
    }

    /**
     * The incoming value is ignored; the DAO is always asked for Mine.MINE_LOG_MAX_BUFFER logs,
     * whatever came before.
     */
    public Async<List<SysLog>, ApiException> loadLogs(Long result) {
        return builder.mAsyncDaoAdapter.select(Mine.MINE_LOG_MAX_BUFFER);
    }
}
