package jp.co.cyberagent.base;

import java.util.List;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.dto.mine.ActionLog;

class ActionLogFetchFilter implements AsyncFilter<Long, List<ActionLog>, ApiException> {

    final ActionLogBuilder builder;

    ActionLogFetchFilter(ActionLogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public Async<List<ActionLog>, ApiException> filter(Long value) {
        // The input value is ignored. Each pass asks the DAO adapter for one batch with
        // select(Mine.MINE_LOG_MAX_BUFFER).
        return builder.mAsyncDaoAdapter.select(Mine.MINE_LOG_MAX_BUFFER);
    }
}
