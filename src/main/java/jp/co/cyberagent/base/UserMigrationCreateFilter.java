/*
 * Chain step that requests a user migration for the incoming user token. Only the token goes into
 * the request, sent with the app id and device, and the asynchronous result is a
 * ParrotUserMigrationCreateResponse or an ApiException.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiAsync;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.dto.ParrotUserMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotUserMigrationCreateResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class UserMigrationCreateFilter implements AsyncFilter<ParrotUserToken, ParrotUserMigrationCreateResponse, ApiException> {

    final ParrotBase parrotBase;

    UserMigrationCreateFilter(ParrotBase parrotBase) {
        this.parrotBase = parrotBase;
    }

    @Override
    public Async<ParrotUserMigrationCreateResponse, ApiException> filter(ParrotUserToken userToken) {
        ParrotUserMigrationCreate request = new ParrotUserMigrationCreate();
        // Relies on the request DTO's constructor creating its nested user object, since a field
        // is assigned on it directly.
        request.user.token = userToken.token;
        return ApiAsync.when(parrotBase.mApi.createUserMigration(parrotBase.getAppId(), parrotBase.getDevice(), request));
    }

}
