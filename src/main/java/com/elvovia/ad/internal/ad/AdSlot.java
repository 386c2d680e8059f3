package com.elvovia.ad.internal.ad;

// The key of one media file of an ad: the URL it is downloaded from.
public class AdSlot {
    public final String url;

    public AdSlot(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AdSlot && ((AdSlot) o).url.equals(url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
