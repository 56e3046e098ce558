/*
 * Turns a bodyless API reply into a ParrotTokenResult from its HTTP status alone: any 2xx means
 * valid, 408 means invalid, and every other code throws; raw must be non-null.
 */
package jp.co.cyberagent.base;

import com.squareup.okhttp.Response;

import jp.co.cyberagent.base.api.ApiFilter;
import jp.co.cyberagent.base.dto.ParrotTokenResult;

class TokenStatusFilter extends ApiFilter<ParrotTokenResult, Void> {

    final ParrotBase parrotBase;
    TokenStatusFilter(ParrotBase parrotBase) {
        this.parrotBase = parrotBase;
    }

    @Override
    public ParrotTokenResult filter(Response raw, Void result) {
        return parseTokenResult(raw, result);
    }

    public ParrotTokenResult parseTokenResult(Response raw, Void result) {
        final ParrotTokenResult tokenResult;
        if (raw.isSuccessful()) {
            tokenResult = new ParrotTokenResult(true);
        } else if (raw.code() == 408) {
            tokenResult = new ParrotTokenResult(false);
        } else {
            // Example: a 500 reply lands here and throws instead of yielding a result.
            throw new IllegalStateException("Unknown status code " + raw.code() + " found.");
        }
        return tokenResult;
    }
}
