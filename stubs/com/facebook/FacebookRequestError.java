/*
 * Stand-in for the Facebook SDK 3 request error (a sign-in service that can't be reached here).
 */
package com.facebook;

public class FacebookRequestError {
    private final int errorCode;

    FacebookRequestError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
