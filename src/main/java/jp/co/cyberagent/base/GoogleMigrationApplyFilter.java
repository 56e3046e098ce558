/*
 * Takes a Google migration apply response, passes its user token to ParrotBase.onCreateUserToken,
 * and then returns that same token so later chain steps receive it.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.async.Filter;
import jp.co.cyberagent.base.dto.ParrotGoogleMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class GoogleMigrationApplyFilter implements Filter<ParrotGoogleMigrationApplyResponse, ParrotUserToken> {

    final ParrotBase parrotBase;

    GoogleMigrationApplyFilter(ParrotBase parrotBase) {
        this.parrotBase = parrotBase;
    }

    @Override
    public ParrotUserToken filter(ParrotGoogleMigrationApplyResponse response) {
        parrotBase.onCreateUserToken(response.user);
        return response.user;
    }

}
