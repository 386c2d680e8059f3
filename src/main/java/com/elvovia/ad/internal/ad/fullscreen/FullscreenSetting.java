/*
 * Describes a full screen ad as a background color plus two Layouts. Each Layout carries a kind
 * and one setting per kind, a movie setting or a custom layout setting, and each of those says
 * whether the ad can be closed. Every field is final, so a setting cannot change once built.
 */
package com.elvovia.ad.internal.ad.fullscreen;

import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutConfig;

// How a full screen ad shows: first its default layout, then the expanded one after a dismiss.
public class FullscreenSetting {
    public enum Kind {
        MOVIE,
        CUSTOM_LAYOUT
    }

    public static class MovieSetting {
        public final boolean closable;

        public MovieSetting(boolean closable) {
            this.closable = closable;
        }
    }

    /**
     * Adds to closability the controls and HTML of the custom layout to show.
     */
    public static class CustomLayoutSetting {
        public final boolean closable;
        public final CustomLayoutConfig config;

        public CustomLayoutSetting(boolean closable, CustomLayoutConfig config) {
            this.closable = closable;
            this.config = config;
        }
    }

    /**
     * Holds a setting for each kind alongside the kind itself; the kind tells which of the two
     * settings this layout is.
     */
    public static class Layout {
        public final Kind kind;
        public final MovieSetting movieSetting;
        public final CustomLayoutSetting customLayoutSetting;

        public Layout(Kind kind, MovieSetting movieSetting, CustomLayoutSetting customLayoutSetting) {
            this.kind = kind;
            this.movieSetting = movieSetting;
            this.customLayoutSetting = customLayoutSetting;
        }
    }

    // A color such as "#000000".
    public final String backgroundColor;
    public final Layout defaultSetting;
    public final Layout expandedSetting;

    public FullscreenSetting(String backgroundColor, Layout defaultSetting, Layout expandedSetting) {
        this.backgroundColor = backgroundColor;
        this.defaultSetting = defaultSetting;
        this.expandedSetting = expandedSetting;
    }
}
