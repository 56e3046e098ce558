/*
 * Chain step that applies a migration by its token. The request carries the client log from
 * parrotBase.createClientLog and the token given at construction, and the incoming user token is
 * not sent at all.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiAsync;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.dto.ParrotMigrationApply;
import jp.co.cyberagent.base.dto.ParrotMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class MigrationApplyFilter implements AsyncFilter<ParrotUserToken, ParrotMigrationApplyResponse, ApiException> {

    final ParrotBase parrotBase;
    final String token;

    MigrationApplyFilter(ParrotBase parrotBase, String token) {
        this.parrotBase = parrotBase;
        this.token = token;
    }

    @Override
    public Async<ParrotMigrationApplyResponse, ApiException> filter(ParrotUserToken userToken) {
        ParrotMigrationApply request = new ParrotMigrationApply();
        request.log = parrotBase.createClientLog();
        request.migration.token = token;
        // The response type is the input that MigrationApplyResultFilter takes, and that filter
        // records the user token the response returns.
        return ApiAsync.when(parrotBase.mApi.applyMigration(parrotBase.getAppId(), parrotBase.getDevice(), request));
    }

}
