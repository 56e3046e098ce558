/*
 * Takes a user migration apply response, passes its user token to ParrotBase.onCreateUserToken,
 * and returns that same token so the next step in the chain can use it.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.async.Filter;
import jp.co.cyberagent.base.dto.ParrotUserMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class UserMigrationApplyFilter implements Filter<ParrotUserMigrationApplyResponse, ParrotUserToken> {

    final ParrotBase parrotBase;

    UserMigrationApplyFilter(ParrotBase parrotBase) {
        this.parrotBase = parrotBase;
    }

    @Override
    public ParrotUserToken filter(ParrotUserMigrationApplyResponse response) {
        parrotBase.onCreateUserToken(response.user);
        return response.user;
    }

}
