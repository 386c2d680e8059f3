/*
 * Called on each periodic tick that SystemEventTask posts to the main thread.
 */
package com.elvovia.ad.internal.system;

public interface SystemEventListener {
    void onTick();
}
