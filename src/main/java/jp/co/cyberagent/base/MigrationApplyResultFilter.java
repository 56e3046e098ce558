/*
 * Takes a migration apply response, registers its user token with ParrotBase.onCreateUserToken,
 * and passes the same token on as the chain's result.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.async.Filter;
import jp.co.cyberagent.base.dto.ParrotMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class MigrationApplyResultFilter implements Filter<ParrotMigrationApplyResponse, ParrotUserToken> {

    final ParrotBase parrotBase;

    MigrationApplyResultFilter(ParrotBase parrotBase) {
        this.parrotBase = parrotBase;
    }

    @Override
    public ParrotUserToken filter(ParrotMigrationApplyResponse response) {
        parrotBase.onCreateUserToken(response.user);
        return response.user;
    }

}
