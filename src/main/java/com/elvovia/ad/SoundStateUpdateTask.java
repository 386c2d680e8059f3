/*
 * Applies the user's sound on or off choice to the controller's sound state store and tells the
 * store's listeners. The new state is swapped in and the listener list copied under the store's
 * lock, then listeners are called outside it.
 */
package com.elvovia.ad;

import com.elvovia.ad.internal.soundstate.SoundMode;
import com.elvovia.ad.internal.soundstate.SoundState;
import com.elvovia.ad.internal.soundstate.SoundStateStore;
import com.elvovia.ad.internal.soundstate.SoundStateListener;

import java.util.List;

public class SoundStateUpdateTask implements Runnable {
    public final AdController controller;
    public final boolean enabled;

    public SoundStateUpdateTask(AdController controller, boolean enabled) {
        this.controller = controller;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        SoundStateStore soundStateController = this.controller.soundStateController;
        SoundState newState;
        List<SoundStateListener> listeners;
        synchronized (soundStateController.lock) {
            SoundState current = soundStateController.state;
            // Only the user setting changes; volume, slot and initial modes are carried over from
            // the current state.
            SoundMode userSetting = this.enabled ? SoundMode.ENABLED : SoundMode.DISABLED;
            newState = soundStateController.state = new SoundState(userSetting, current.volumeMode, current.slotMode,
                    current.initialMode);
            listeners = soundStateController.listeners.snapshot();
        }
        // listeners are notified outside of the lock
        for (SoundStateListener listener : listeners) {
            listener.onSoundStateChanged(newState);
        }
    }
}
