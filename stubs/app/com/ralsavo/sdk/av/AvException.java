/*
 * Stand-in for the maker's scan SDK com.ralsavo.sdk.av (not the real SDK): a small working replacement,
 * only the members the app and impl/ call. Unchecked, as impl/ throws it without a throws clause.
 */
package com.ralsavo.sdk.av;

public class AvException extends RuntimeException {

    private final AvErrorType errorType;

    public AvException(AvErrorType errorType, Throwable cause) {
        super(errorType + (cause == null ? "" : ": " + cause.getMessage()), cause);
        this.errorType = errorType;
    }

    public AvErrorType getErrorType() {
        return errorType;
    }
}
