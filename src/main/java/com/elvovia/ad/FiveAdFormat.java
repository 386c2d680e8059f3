package com.elvovia.ad;

public enum FiveAdFormat {
    // A full screen video that rewards the user.
    VIDEO_REWARD,
    // An in-feed ad shown in the app's CustomLayoutView.
    CUSTOM_LAYOUT
}
