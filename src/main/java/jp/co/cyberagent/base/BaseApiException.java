/*
 * An ApiException built from a status and message (optionally with a cause), always passing null
 * as the superclass's middle argument.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiException;

public class BaseApiException extends ApiException {

    public BaseApiException(int status, String message) {
        super(status, null, message);
    }

    public BaseApiException(int status, String message, Throwable throwable) {
        super(status, null, message, throwable);
    }
}
