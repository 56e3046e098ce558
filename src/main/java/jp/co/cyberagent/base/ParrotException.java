package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiException;

/**
 * A Parrot error found before any request, e.g. no device or no user token.
 */
public class ParrotException extends ApiException {
    public ParrotException(int status, String code, String domainId) {
        super(status, code, domainId);
    }
}
