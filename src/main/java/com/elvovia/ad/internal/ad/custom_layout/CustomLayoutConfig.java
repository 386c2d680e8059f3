package com.elvovia.ad.internal.ad.custom_layout;

import java.util.List;

// The controls a custom layout shows, and an optional HTML part.
public class CustomLayoutConfig {
    public final List<CustomLayoutEvent> controls;
    public final String html;

    public CustomLayoutConfig(List<CustomLayoutEvent> controls, String html) {
        this.controls = controls;
        this.html = html;
    }
}
