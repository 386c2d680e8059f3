/*
 * An exception tagged with an error code; its message is the code's name, a colon and a space,
 * then the given message.
 */
package com.elvovia.ad.internal.exception;

import com.elvovia.ad.internal.ErrorCode;

// A creative view that can't be built.
public class AdLoadException extends Exception {
    public final ErrorCode errorCode;

    public AdLoadException(ErrorCode errorCode, String message, Throwable cause) {
        super(errorCode.name() + ": " + message, cause);
        this.errorCode = errorCode;
    }
}
