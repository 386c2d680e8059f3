/*
 * Receives the new SoundState when a sound state changes.
 */
package com.elvovia.ad.internal.soundstate;

public interface SoundStateListener {
    void onSoundStateChanged(SoundState soundState);
}
