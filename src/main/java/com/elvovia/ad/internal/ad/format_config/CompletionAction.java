package com.elvovia.ad.internal.ad.format_config;

// What follows a completed movie: nothing, a replay sending the replay beacon, or a silent loop.
public enum CompletionAction {
    NONE,
    REPLAY,
    LOOP
}
