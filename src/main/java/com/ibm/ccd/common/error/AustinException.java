package com.ibm.ccd.common.error;

/** A failure the pages report to the user with its message. */
public class AustinException extends RuntimeException {
    public AustinException(String message) {
        super(message);
    }

    public AustinException(String message, Throwable cause) {
        super(message, cause);
    }
}
