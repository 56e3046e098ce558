package jp.co.cyberagent.base;

import com.squareup.okhttp.Response;

import jp.co.cyberagent.base.api.ApiFilter;
import jp.co.cyberagent.base.dto.ParrotApplicationCreateResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class ApplicationCreateFilter extends ApiFilter<ParrotUserToken, ParrotApplicationCreateResponse> {

    final ParrotBase parrotBase;
    ApplicationCreateFilter(ParrotBase parrotBase) {
        this.parrotBase = parrotBase;
    }

    @Override
    protected ParrotUserToken filter(Response raw, ParrotApplicationCreateResponse result) {
        return handleCreateResponse(raw, result);
    }

    protected ParrotUserToken handleCreateResponse(Response raw, ParrotApplicationCreateResponse result) {
        // A null or invalid response yields null without telling parrotBase; only a valid
        // response's user token reaches onCreateUserToken and is returned.
        final ParrotUserToken token = result != null && result.isValid() ? result.user : null;
        if (token != null) {
            parrotBase.onCreateUserToken(token);
        }
        return token;
    }
}
