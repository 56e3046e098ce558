// Stand-in for the Solvoria sign-in SDK's error when it is used before it is created.
package com.solvoria.android.sdk.common.exception;

public class UninitializedException extends RuntimeException {
    public UninitializedException(String message) {
        super(message);
    }
}
