package com.elvovia.ad;

// CreativeView.create dispatches on these ordinals: 1 movie, 2 image.
public enum CreativeType {
    NONE("none"),
    MOVIE("movie"),
    IMAGE("image");

    public final String value;

    CreativeType(String value) {
        this.value = value;
    }
}
