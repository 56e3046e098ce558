/*
 * Continues a token check: a valid result resolves at once with ParrotBase.mUserToken, and an
 * invalid one starts a reset whose async result takes its place.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.dto.ParrotTokenResult;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class TokenValidationFilter implements AsyncFilter<ParrotTokenResult, ParrotUserToken, ApiException> {

    final ParrotBase parrotBase;
    TokenValidationFilter(ParrotBase parrotBase) {
        this.parrotBase = parrotBase;
    }

    @Override
    public Async<ParrotUserToken, ApiException> filter(ParrotTokenResult result) {
        return validateToken(result);
    }

    public Async<ParrotUserToken, ApiException> validateToken(ParrotTokenResult result) {
        // A 408 reply, which TokenStatusFilter maps to isValid false, leads to resetUserToken
        // here.
        return result.isValid ? Async.resolve(ParrotBase.mUserToken) : parrotBase.resetUserToken();
    }
}
