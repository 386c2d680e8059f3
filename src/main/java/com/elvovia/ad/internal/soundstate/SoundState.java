package com.elvovia.ad.internal.soundstate;

/**
 * The sound settings of one ad: the user's, the device volume's, the slot config's and the app's
 * initial one. The first one that is set decides, in that order: user, slot, app, device.
 */
public class SoundState {
    public final SoundMode userMode;
    public final SoundMode volumeMode;
    public final SoundMode slotMode;
    public final SoundMode initialMode;

    public SoundState(SoundMode userMode, SoundMode volumeMode, SoundMode slotMode,
            SoundMode initialMode) {
        this.userMode = userMode;
        this.volumeMode = volumeMode;
        this.slotMode = slotMode;
        this.initialMode = initialMode;
    }

    public boolean isSoundEnabled() {
        for (SoundMode mode : new SoundMode[] {userMode, slotMode, initialMode, volumeMode}) {
            if (mode != null && mode != SoundMode.UNSPECIFIED) {
                return mode == SoundMode.ENABLED;
            }
        }
        return true;
    }
}
