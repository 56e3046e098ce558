package jp.co.cyberagent.base;

import jp.co.cyberagent.base.async.Filter;
import jp.co.cyberagent.base.dto.ParrotMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class MigrationApplyResultFilter implements Filter<ParrotMigrationApplyResponse, ParrotUserToken> {

    final ParrotBase parrotBase;

    MigrationApplyResultFilter(ParrotBase parrotBase) {
        this.parrotBase = parrotBase;
    }

    /**
     * Passes the response user on without calling onCreateUserToken, unlike the other apply
     * filters.
     */
    @Override
    public ParrotUserToken filter(ParrotMigrationApplyResponse response) {
        return response.user;
    }

}
