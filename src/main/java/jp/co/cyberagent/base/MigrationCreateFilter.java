/*
 * Chain step that asks the API to create a migration for the current user. Only the incoming user
 * token goes into the request, which is sent with the app id and device. The result is a
 * ParrotMigrationCreateResponse or an ApiException.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiAsync;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.dto.ParrotMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotMigrationCreateResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class MigrationCreateFilter implements AsyncFilter<ParrotUserToken, ParrotMigrationCreateResponse, ApiException> {

    final ParrotBase parrotBase;

    MigrationCreateFilter(ParrotBase parrotBase) {
        this.parrotBase = parrotBase;
    }

    @Override
    public Async<ParrotMigrationCreateResponse, ApiException> filter(ParrotUserToken userToken) {
        ParrotMigrationCreate request = new ParrotMigrationCreate();
        // request.user is assigned into directly, so the DTO constructor must create it.
        request.user.token = userToken.token;
        return ApiAsync.when(parrotBase.mApi.createMigration(parrotBase.getAppId(), parrotBase.getDevice(), request));
    }

}
