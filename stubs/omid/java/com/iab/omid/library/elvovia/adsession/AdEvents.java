// Stand-in for the OMID measurement SDK's ad events: only what OmidReflection looks up.
package com.iab.omid.library.elvovia.adsession;

public class AdEvents {
    public static AdEvents createAdEvents(AdSession session) {
        return new AdEvents();
    }

    public void loaded() {
        AdSession.CALLS.add("loaded");
    }
}
