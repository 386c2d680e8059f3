/*
 * Holds one of two outcomes: ok carries a value with a null error, and error carries an AdError
 * with a null value.
 */
package com.elvovia.ad.internal.util;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ErrorCode;

// A value, or the error that kept it from being had.
public class ActivityResult<T> {
    /**
     * Test this rather than value or error for null, since ok accepts a null value.
     */
    public final boolean isOk;
    public final T value;
    public final AdError error;

    private ActivityResult(boolean isOk, T value, AdError error) {
        this.isOk = isOk;
        this.value = value;
        this.error = error;
    }

    public static <T> ActivityResult<T> ok(T value) {
        return new ActivityResult<>(true, value, null);
    }

    public static <T> ActivityResult<T> error(AdError error) {
        return new ActivityResult<>(false, null, error);
    }

    /**
     * Wraps the code in a new AdError, so callers holding only an ErrorCode need not build one.
     */
    public static <T> ActivityResult<T> error(ErrorCode code) {
        return error(new AdError(code));
    }
}
