// Stand-in for the Solvoria sign-in SDK's error, with its error code.
package com.solvoria.android.sdk.common.exception;

public class SolvoriaException extends Exception {
    private final int errorCode;

    public SolvoriaException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
