package com.elvovia.ad.internal.context;

// Whether the loaded ad is still on display; cleared on close.
public class DisplayState {
    public boolean active = true;
}
