package jp.co.cyberagent.base;

import com.squareup.okhttp.Response;

import jp.co.cyberagent.base.api.ApiFilter;
import jp.co.cyberagent.base.dto.ParrotApplicationResetResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class ApplicationResetFilter extends ApiFilter<ParrotUserToken, ParrotApplicationResetResponse> {

    final ParrotBase base;
    ApplicationResetFilter(ParrotBase base) {
        this.base = base;
    }

    @Override
    protected ParrotUserToken filter(Response raw, ParrotApplicationResetResponse result) {
        return handleResetResponse(raw, result);
    }

    /**
     * Result must be non-null. Its user is handed to base and returned without any validity check.
     */
    protected ParrotUserToken handleResetResponse(Response raw, ParrotApplicationResetResponse result) {
        base.onResetUserToken(result.user);
        return result.user;
    }
}
