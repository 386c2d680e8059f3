/*
 * Three sound settings; UNSPECIFIED defers to the next source SoundState consults.
 */
package com.elvovia.ad.internal.soundstate;

public enum SoundMode {
    UNSPECIFIED,
    ENABLED,
    DISABLED
}
