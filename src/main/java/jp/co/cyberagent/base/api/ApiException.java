package jp.co.cyberagent.base.api;

import jp.co.cyberagent.base.async.AsyncException;

/**
 * A failed API call: the HTTP status (-1 when no response came), the error code and the domain
 * that answered.
 */
public class ApiException extends AsyncException {
    private final int mStatus;
    private final String mCode;
    private final String mDomainId;

    public ApiException(int status, String code, String domainId) {
        this(status, code, domainId, null);
    }

    public ApiException(int status, String code, String domainId, Throwable cause) {
        super(status + " " + code + " (" + domainId + ")", cause);
        mStatus = status;
        mCode = code;
        mDomainId = domainId;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getCode() {
        return mCode;
    }

    public String getDomainId() {
        return mDomainId;
    }

    public boolean isClientError() {
        return 400 <= mStatus && mStatus < 500;
    }
}
