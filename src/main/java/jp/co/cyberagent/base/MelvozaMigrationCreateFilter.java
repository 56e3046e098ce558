/*
 * Chain step that sends a Melvoza migration create request for the incoming user token. It copies
 * the melvoza value and overwrite flag fixed at construction, and the asynchronous result carries
 * no body, only success or an ApiException.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiAsync;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.dto.ParrotAmebaMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class MelvozaMigrationCreateFilter implements AsyncFilter<ParrotUserToken, Void, ApiException> {

    final ParrotBase parrotBase;
    final String melvoza;
    final boolean overwrite;

    MelvozaMigrationCreateFilter(ParrotBase parrotBase, String melvoza, boolean overwrite) {
        this.parrotBase = parrotBase;
        this.melvoza = melvoza;
        this.overwrite = overwrite;
    }

    @Override
    public Async<Void, ApiException> filter(ParrotUserToken userToken) {
        ParrotAmebaMigrationCreate request = new ParrotAmebaMigrationCreate();
        // Writes into the nested user and migration objects directly, so the DTO constructor must
        // already have created them.
        request.user.token = userToken.token;
        request.migration.melvoza = melvoza;
        request.migration.overwrite = overwrite;
        return ApiAsync.when(parrotBase.mApi.createMelvozaMigration(parrotBase.getAppId(), parrotBase.getDevice(), request));
    }

}
