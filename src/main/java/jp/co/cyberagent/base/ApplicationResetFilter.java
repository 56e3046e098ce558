/*
 * Turns an application-reset response into the user token it carries. The token goes to
 * ParrotBase's reset hook before it is returned, so later steps run only after ParrotBase has it;
 * filter just delegates to handleResetResponse, which subclasses may override.
 */
package jp.co.cyberagent.base;

import com.squareup.okhttp.Response;

import jp.co.cyberagent.base.api.ApiFilter;
import jp.co.cyberagent.base.dto.ParrotApplicationResetResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class ApplicationResetFilter extends ApiFilter<ParrotUserToken, ParrotApplicationResetResponse> {

    final ParrotBase parrotBase;
    ApplicationResetFilter(ParrotBase parrotBase) {
        this.parrotBase = parrotBase;
    }

    @Override
    protected ParrotUserToken filter(Response raw, ParrotApplicationResetResponse result) {
        return handleResetResponse(raw, result);
    }

    /**
     * Result must be non-null. Its user is handed to parrotBase and returned without any validity
     * check.
     */
    protected ParrotUserToken handleResetResponse(Response raw, ParrotApplicationResetResponse result) {
        parrotBase.onResetUserToken(result.user);
        return result.user;
    }
}
