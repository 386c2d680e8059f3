/*
 * Receives a new size as a width and height.
 */
package com.elvovia.ad.internal;

public interface SizeChangeListener {
    void onSizeChanged(int width, int height);
}
