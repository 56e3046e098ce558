/*
 * Chain step that turns a user token into a Google migration create request. The token, plus the
 * google value and overwrite flag given at construction, are copied into the DTO and sent through
 * parrotBase.mApi with the app id and device. ApiAsync.when wraps the call so that failures arrive
 * as ApiException.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiAsync;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.dto.ParrotGoogleMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class GoogleMigrationCreateFilter implements AsyncFilter<ParrotUserToken, Void, ApiException> {

    final ParrotBase parrotBase;
    final String google;
    final boolean overwrite;

    GoogleMigrationCreateFilter(ParrotBase parrotBase, String google, boolean overwrite) {
        this.parrotBase = parrotBase;
        this.google = google;
        this.overwrite = overwrite;
    }

    /**
     * Same as the Melvoza variant: overwrite is passed through as given, and the call yields no
     * body, only success or failure.
     */
    @Override
    public Async<Void, ApiException> filter(ParrotUserToken userToken) {
        ParrotGoogleMigrationCreate request = new ParrotGoogleMigrationCreate();
        // Assigns into request.user and request.migration directly, so this relies on the DTO
        // constructor creating both nested objects.
        request.user.token = userToken.token;
        request.migration.google = google;
        request.migration.overwrite = overwrite;
        return ApiAsync.when(parrotBase.mApi.createGoogleMigration(parrotBase.getAppId(), parrotBase.getDevice(), request));
    }

}
