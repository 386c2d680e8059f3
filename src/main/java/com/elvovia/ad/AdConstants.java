/*
 * Holds the log tag string and an empty listener marker interface.
 */
package com.elvovia.ad;

public class AdConstants {
    public static final String logTag = "com.elvovia.ad.d0";

    public interface AdListener {
    }
}
