// Stand-in for the OMID measurement SDK's ad session, for runs here: only what OmidReflection
// looks up. It records each call in CALLS instead of measuring anything.
package com.iab.omid.library.elvovia.adsession;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdSession {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    public final String resource;

    private AdSession(String resource) {
        this.resource = resource;
    }

    public static AdSession createAdSession(Context context, String resource) {
        CALLS.add("createAdSession " + resource);
        return new AdSession(resource);
    }

    public void registerAdView(View view) {
        CALLS.add("registerAdView " + view.getClass().getSimpleName());
    }

    public void start() {
        CALLS.add("start");
    }

    public void finish() {
        CALLS.add("finish");
    }
}
