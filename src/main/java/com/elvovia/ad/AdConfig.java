package com.elvovia.ad;

// How a creative's visibility is measured.
public class AdConfig {
    // Measure only the on-screen part of the container, ignoring views drawn over it.
    public final boolean simpleVisibilityCheck;
    // A visible ratio within this margin of 1 counts as fully visible.
    public final double visibilityMargin;

    public AdConfig(boolean simpleVisibilityCheck, double visibilityMargin) {
        this.simpleVisibilityCheck = simpleVisibilityCheck;
        this.visibilityMargin = visibilityMargin;
    }
}
