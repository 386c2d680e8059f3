package com.elvovia.ad.internal;

// The last error of the ad preparer, read and cleared by the load that follows.
public class ErrorHolder {
    public final Object lock = new Object();
    public AdError error;
}
