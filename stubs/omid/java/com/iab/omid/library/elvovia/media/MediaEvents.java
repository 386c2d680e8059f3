// Stand-in for the OMID measurement SDK's media events: only what OmidReflection looks up. Each
// call is recorded in AdSession.CALLS.
package com.iab.omid.library.elvovia.media;

import com.iab.omid.library.elvovia.adsession.AdSession;

public class MediaEvents {
    public static MediaEvents createMediaEvents(AdSession session) {
        return new MediaEvents();
    }

    public void start(float duration, float volume) {
        AdSession.CALLS.add("start " + duration + " " + volume);
    }

    public void pause() {
        AdSession.CALLS.add("pause");
    }

    public void resume() {
        AdSession.CALLS.add("resume");
    }

    public void complete() {
        AdSession.CALLS.add("complete");
    }

    public void volumeChange(float volume) {
        AdSession.CALLS.add("volumeChange " + volume);
    }

    public void adUserInteraction(InteractionType type) {
        AdSession.CALLS.add("adUserInteraction " + type);
    }
}
