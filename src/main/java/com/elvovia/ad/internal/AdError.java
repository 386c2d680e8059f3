/*
 * Describes a failure as a detailed error code with optional text, an exception and an earlier
 * error that caused it, so failures can be chained.
 */
package com.elvovia.ad.internal;

import android.util.Log;

import com.elvovia.ad.FiveAdErrorCode;

public class AdError {
    public final ErrorCode code;
    public final String information;
    public final Throwable exception;
    public final AdError cause;

    public AdError(ErrorCode code) {
        this(code, null, null, null);
    }

    public AdError(ErrorCode code, String information) {
        this(code, information, null, null);
    }

    public AdError(ErrorCode code, Throwable exception) {
        this(code, null, exception, null);
    }

    public AdError(ErrorCode code, String information, Throwable exception, AdError cause) {
        this.code = code;
        this.information = information;
        this.exception = exception;
        this.cause = cause;
    }

    /**
     * Maps the detailed code to its public FiveAdErrorCode.
     */
    public FiveAdErrorCode getErrorCode() {
        return code.fiveAdErrorCode;
    }

    /**
     * Nested causes are described recursively inside this text, so a chain of three errors yields
     * one string holding each code and stack trace; absent parts print as null.
     */
    public String describe() {
        return String.format("DetailedErrorCode: %s, information: %s, exception: %s, cause: %s",
                code.name(), String.valueOf(information),
                exception == null ? "null" : Log.getStackTraceString(exception),
                cause == null ? "null" : cause.describe());
    }

    @Override
    public String toString() {
        return describe();
    }
}
