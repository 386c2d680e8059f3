package com.elvovia.ad;

// The kind of an ad's creative; CreativeView.create builds a view for MOVIE and IMAGE.
public enum CreativeType {
    NONE("none"),
    MOVIE("movie"),
    IMAGE("image");

    public final String value;

    CreativeType(String value) {
        this.value = value;
    }
}
