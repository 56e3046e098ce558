/*
 * Handles the reply to an application reset: on success the new user token goes to ParrotBase
 * first, then the outcome goes to the caller's Callback through Plugin.callback, with success
 * mapped to the token's string form.
 */
package jp.co.cyberagent.base;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import jp.co.cyberagent.base.api.ApiCallback;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.dto.ParrotApplicationResetResponse;
import jp.co.cyberagent.base.dto.ParrotUserTokenValidatable;

class ResetUserTokenCallback implements ApiCallback<ParrotApplicationResetResponse> {

    final ParrotBase parrotBase;
    final Callback callback;
    ResetUserTokenCallback(ParrotBase parrotBase, Callback callback) {
        this.parrotBase = parrotBase;
        this.callback = callback;
    }

    @Override
    public void onResponse(Request request, Response raw, Either<ParrotApplicationResetResponse, ApiException> result) {
        // A failed reply skips onResetUserToken but still reaches the callback below with its
        // ApiException.
        if (result.isRight()) {
            parrotBase.onResetUserToken(result.right().user);
        }

        final Either<String, ApiException> mapped = result.mapRight(ParrotUserTokenValidatable.toTokenString());
        Plugin.callback(callback, mapped);
    }
}
