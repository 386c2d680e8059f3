/*
 * getState takes the same lock as the writers, so it returns the state they last stored.
 * addListener only appends to the list and notifies no listener.
 */
package com.elvovia.ad.internal.soundstate;

import com.elvovia.ad.internal.util.WeakReferenceList;

// An ad's sound state and its listeners; writers change `state` under `lock`.
public class SoundStateStore {
    public final Object lock = new Object();
    public final WeakReferenceList<SoundStateListener> listeners = new WeakReferenceList<>();
    public SoundState state;

    public SoundStateStore(SoundState state) {
        this.state = state;
    }

    public SoundState getState() {
        synchronized (lock) {
            return state;
        }
    }

    public void addListener(SoundStateListener listener) {
        listeners.add(listener);
    }
}
