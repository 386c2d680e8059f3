/*
 * The states an ad can be in: not loaded, loading, loaded, closed, error.
 */
package com.elvovia.ad;

public enum FiveAdState {
    NOT_LOADED,
    LOADING,
    LOADED,
    CLOSED,
    ERROR
}
