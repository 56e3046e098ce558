/*
 * Deletes each action log of a batch through the builder's async DAO adapter and returns true; an
 * empty batch skips the adapter and also yields true.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.async.Filter;
import jp.co.cyberagent.base.dto.mine.ActionLog;

class ActionLogDeleteFilter implements Filter<ActionLog[], Boolean> {

    final ActionLogBuilder builder;

    ActionLogDeleteFilter(ActionLogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public Boolean filter(ActionLog[] logs) {
        Boolean ret;

        if (logs.length == 0) {
            ret = true;
        } else {
            // The true returned below does not depend on the outcome of any delete started here.
            for (ActionLog log : logs) {
                builder.mAsyncDaoAdapter
                        .delete(log.getId())
                        .done();
            }

            ret = true;
        }

        return ret;
    }
}
